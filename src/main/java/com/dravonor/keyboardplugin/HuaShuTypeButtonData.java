/*
 * Holds a button's label and the id it stands for; both are fixed at construction.
 */
package com.dravonor.keyboardplugin;

/**
 * One script type button: its title and the type id that its scripts carry.
 */
public class HuaShuTypeButtonData {

    private final String buttonText;
    private final int id;

    public HuaShuTypeButtonData(String buttonText, int id) {
        this.buttonText = buttonText;
        this.id = id;
    }

    public String getButtonText() {
        return buttonText;
    }

    public int getId() {
        return id;
    }
}
