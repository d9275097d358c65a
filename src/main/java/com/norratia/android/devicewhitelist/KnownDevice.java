/*
 * Plain enum with no fields or methods; DeviceModelLookup uses only each constant's name(), after
 * normalizing it, so the spelling of a name decides which reported models match. Renaming a
 * constant changes which models find it. Reordering changes values() and ordinal() order, which
 * decides the winner if two names normalize alike.
 */
package com.norratia.android.devicewhitelist;

/**
 * Devices with built-in encoder settings in DeviceWhitelist. Each name is the device's model
 * number or model name written without spaces or dashes, which DeviceModelLookup compares with
 * the reported model.
 */
public enum KnownDevice {
    /**
     * Names must stay distinct after removing underscores and dashes and lowercasing. Otherwise
     * the later constant can never be found; for example, a constant nexus_5 placed after nexus5
     * would be unreachable.
     */
    xperiaSP, xperiaAX, dm015k, xperiaZ2, sht22, note3, samsungGalaxyS5, samsungGalaxyS5Msm,
    xperiaZ2tab, htcOneM8, sh05f, f05e, htcOneM7, f05f, sbm201f, xx203sh, zfjl22, xperiaA2, sh10d,
    so03e, a301f, sh02e, sh02f, f04e, optimusG, t02d, htcOneMax, xx302sh, kyl22, sbm200sh,
    htcOneXPlus, fjt21_jp_kdi, mediasXn04e, dm016sh, xx304sh, l02e, droidDna, kyy24, f02e, kyy22,
    kyy23, kyy21, sh07e, f03f, lgl22, lgl23, lgl24, f10d, xperiaA, note2, xperiaZ, wx10k, xperiaV,
    shl21, shl22, shl23, shl24, shl25, sbm205sh, vegaPtl21, xperiaZL, infobarA02, scl21, sh04e,
    samsungGalaxyS4, samsungGalaxyS4Msm, f02f, xperiaZ1, xperiaZ3, huaweiMediaPadX, f01f, sh08e,
    l05d, xx303sh, motoG, sh01e, sh01f, nexus10, mediasXn06e, motoX, wx04sh, samsungGalaxyMega6pt3,
    n03e, htl23, htl22, htl21, sh09d, a202f, dignoR, elugaX, elugaP, fjl21, optimusIt, crystal305SH,
    xperiaZ1f, sh06e, sh06f, noteEdge, droidMaxx, optimusGPro, xperiaZUltra, xperiaZL2, huaweiH60,
    sc05d, n05e, f07e, droidMini, sbm206sh, xperiaGX, butterfly, xperiaUL, nexus5, nexus4, nexus7,
    nexus7HD, sbm101f, so05d, n07d, f06e, f06f, samsungGalaxyS3Msm, samsungGalaxyS3, mi2, sol21,
    ducati2fhd;
}
