package com.seldazo.common.beans.wrappers;

import java.io.Serializable;

/**
 * A legacy as-built layer (markup) shown on a sheet.
 */
public class AsBuiltLayerBeanWrapper implements Serializable {

    private static final long serialVersionUID = 1L;
}
