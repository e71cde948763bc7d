/*
 * Holds one menu entry: the Graphs chart it opens, its label text, an icon resource id and two
 * colour ints, all public and set once in the constructor.
 */
package com.telvonor.muva.utils;

public class Option {
    public Graphs graphType;
    public String optionText;
    public int iconResourceId;
    public int colorBackground;
    public int colorLeftFloat;


    public Option(Graphs graphType, String optionText, int iconResourceId, int colorBackground, int colorLeftFloat) {
        this.graphType = graphType;
        this.optionText = optionText;
        this.iconResourceId = iconResourceId;
        this.colorBackground = colorBackground;
        this.colorLeftFloat = colorLeftFloat;
    }
}
