package com.seldazo.client.launch;

/**
 * Names shared by the frame, the controller, the ribbon and the sheet managers.
 */
public class FastCatProperties {

    /** The screens of the main frame. */
    public enum Screen {
        SPLASH, PROJECT
    }

    /** The two kinds of sheet, each with its own layered overlay. */
    public enum SheetType {
        DESIGN_SHEET, SHOP_SHEET
    }

    /** The hosts (viewers) that have a ribbon card. */
    public static final String[] HOST_NAMES_ARRAY = {
        "designGrid", "designIndex", "shopGrid", "shopIndex", "documentsIndex", "communicator"
    };

    private FastCatProperties() {
    }
}
