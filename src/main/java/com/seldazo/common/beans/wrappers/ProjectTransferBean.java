package com.seldazo.common.beans.wrappers;

import java.io.Serializable;

/**
 * A project offered for transfer (the chooser's transfer list).
 */
public class ProjectTransferBean implements Serializable {

    private static final long serialVersionUID = 1L;
}
