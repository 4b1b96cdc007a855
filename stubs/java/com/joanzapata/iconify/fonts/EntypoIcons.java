package com.joanzapata.iconify.fonts;

import com.joanzapata.iconify.Icon;

/**
 * Stand-in for Iconify's Entypo icon set (not served by any registry): the icons the app uses, each
 * drawn with a glyph of the stand-in font assets/entypo.ttf (a copy of DejaVu Sans).
 */
public enum EntypoIcons implements Icon {
    entypo_chevron_thin_left('\u2039'),
    entypo_chevron_left('\u25c0'),
    entypo_chevron_right('\u25b6'),
    entypo_cw('\u21bb'),
    entypo_info('\u2139'),
    entypo_edit('\u270e'),
    entypo_thumbs_up('\u2713'),
    entypo_shopping_bag('\u25a3'),
    entypo_new_message('\u2709'),
    entypo_facebook_with_circle('\u24d5'),
    entypo_twitter_with_circle('\u24e3');

    private final char character;

    EntypoIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
