/*
 * Names the chart kinds the app offers; each Option carries one of them.
 */
package com.telvonor.muva.utils;

public enum Graphs {
    FHR,
    CD_DOTH,
    CONTRACTIONS,
    PULSE_BP,
    TEMP,
    LIQ_MOULDING,
    URINE,
    DRUGS_GIVEN,
    OXY_DROPS,
    SUMMARY
}
