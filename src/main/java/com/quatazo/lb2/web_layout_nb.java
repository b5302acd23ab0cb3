/*
 * An empty subclass: a separate activity class that behaves exactly like web_layout.
 */
package com.quatazo.lb2;

public class web_layout_nb extends web_layout {
}
