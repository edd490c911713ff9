package com.pridavik.mydonutshop.helper;

import com.pridavik.mydonutshop.enums.DonutType;

public class Public {
    /** The donut chosen on the select screen, shared by every step screen. */
    public static DonutType donutType;
}
