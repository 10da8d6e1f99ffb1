package com.zalvito.buyer.datamodels;

/**
 * Entry of the "residentDetails" array of a reply. No code reads any of its values yet, so it
 * holds none.
 */
public class ResidentDetails {
}
