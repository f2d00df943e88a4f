/*
 * Plain mutable holder for one skin package: label, package name, icon drawable and an int
 * isCurrent. It has no logic of its own. Every field stays null or 0 until a caller sets it.
 */
package com.welmemex.msmedia.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed skin package.
 */
public class PluginBean {
    private String label;
    private String packageName;
    private Drawable pic;
    private int isCurrent;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getPic() {
        return pic;
    }

    public void setPic(Drawable pic) {
        this.pic = pic;
    }

    public int getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(int isCurrent) {
        this.isCurrent = isCurrent;
    }
}
