// Stand-in of MPAndroidChart's Description (com.github.mikephil.charting), own code written from the app's callers.
package com.github.mikephil.charting.components;

/** The chart's description label; the stand-in draws none, the app only switches it off. */
public class Description extends ComponentBase {
}
