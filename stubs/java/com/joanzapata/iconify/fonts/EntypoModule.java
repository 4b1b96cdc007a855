package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

/** Stand-in for Iconify's Entypo module (not served by any registry): see EntypoIcons. */
public class EntypoModule implements IconFontDescriptor {

    @Override
    public String ttfFileName() {
        return "entypo.ttf";
    }

    @Override
    public Icon[] characters() {
        return EntypoIcons.values();
    }
}
