/*
 * Plain data holder for one game prize, filled through setters. Only label, prize type and prize
 * value can be read back, while id and internal name are set but have no getter here.
 */
package com.prinevel.thun.earnPoints.game;

/**
 * One prize of an HTML game challenge, keyed by its label.
 */
public class GamePrize {
    private int id;
    private String internalName;
    private String label;
    private String prizeType;
    private String prize;

    public void setId(int id) { this.id = id; }
    public void setInternalName(String internalName) { this.internalName = internalName; }
    public void setLabel(String label) { this.label = label; }
    public void setPrizeType(String prizeType) { this.prizeType = prizeType; }
    public void setPrize(String prize) { this.prize = prize; }
    public String getLabel() { return label; }
    public String getPrizeType() { return prizeType; }
    public String getPrize() { return prize; }
}
