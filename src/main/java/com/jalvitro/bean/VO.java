/*
 * Selectable option with an id, a name, enabled and selected flags, and a Type.
 */
package com.jalvitro.bean;

public class VO {
    public int id;
    public String name;
    public boolean enable;
    public boolean selected;
    public Type type;

    public enum Type {C, G, T, S, P}
}
