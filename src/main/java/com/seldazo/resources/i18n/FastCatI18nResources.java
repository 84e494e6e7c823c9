package com.seldazo.resources.i18n;

import java.text.MessageFormat;

/**
 * Message formatting for texts with placeholders such as "Printed {0} of {1} Markups".
 */
public class FastCatI18nResources {

    private FastCatI18nResources() {
    }

    public static String formatMessage(String pattern, Object[] args) {
        return MessageFormat.format(pattern, args);
    }
}
