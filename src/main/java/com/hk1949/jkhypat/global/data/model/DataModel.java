package com.hk1949.jkhypat.global.data.model;

import java.io.Serializable;

/**
 * Base of the data models: they travel in intents and are written to files.
 */
public class DataModel implements Serializable {

    private static final long serialVersionUID = 1L;
}
