package com.seldazo.common;

import java.util.ArrayList;

/**
 * Fixed settings of the client: the FastLink link types that point at a snapshot, a note or a
 * markup. A link type is 5 * colour + target (colours 0-14 give 0-74, purple gives 80-84; targets
 * 0 sheet, 1 document, 2 snapshot, 3 note, 4 markup); 200 is the pin placed on a snapshot.
 */
public class AppSettings {

    private static final int TARGET_SNAPSHOT = 2;
    private static final int TARGET_NOTE = 3;
    private static final int TARGET_MARKUP = 4;
    private static final int PIN_SNAPSHOT = 200;

    private AppSettings() {
    }

    /** The link types of FastLinks to a snapshot, whose target id changes when the snapshot gets its server id. */
    public static ArrayList<Integer> getSyncTargetIds() {
        ArrayList<Integer> types = linkTypes(TARGET_SNAPSHOT);
        types.add(PIN_SNAPSHOT);
        return types;
    }

    /** The link types of FastLinks to a note. */
    public static ArrayList<Integer> getNoteLinkType() {
        return linkTypes(TARGET_NOTE);
    }

    /** The link types of FastLinks to a markup. */
    public static ArrayList<Integer> getMarkupLinkTypes() {
        return linkTypes(TARGET_MARKUP);
    }

    private static ArrayList<Integer> linkTypes(int target) {
        ArrayList<Integer> types = new ArrayList<Integer>();
        for (int colour = 0; colour < 15; colour++) {
            types.add(5 * colour + target);
        }
        types.add(80 + target);
        return types;
    }
}
