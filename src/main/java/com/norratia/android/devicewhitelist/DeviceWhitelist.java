/*
 * Decides whether the running device is allowed, and supplies the per-device encoder settings used
 * for that decision. Explicit whitelist and blacklist rules live in a WhitelistManager created on
 * first use. Two flags, whitelist-all and blacklist-by-default, apply only when no rule matches.
 * When neither flag decides, getDeviceInfo settles it: it takes, in this order, an explicit
 * override, an override from DeviceInfoProvider, a table entry keyed by KnownDevice, or a default,
 * and caches whichever it finds. toJson separately reports four public media fields that are
 * filled in elsewhere.
 */
package com.norratia.android.devicewhitelist;

import android.media.MediaFormat;
import android.os.Build;

import com.norratia.android.ActivityTracker;
import com.norratia.android.Norratia;
import com.norratia.android.server.device.model.DeviceInfoModel;
import com.norratia.android.server.model.sdk.DeviceInfoBuilderModel;
import com.norratia.android.server.model.sdk.DimensionsModel;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the process shares one set of rules, flags, table and cached device
 * info, and each caller sees changes made by any other caller.
 */
public final class DeviceWhitelist {
    /**
     * These media formats and codec descriptions are public and written from outside this class.
     * Here they are only read, by toJson, which copies them into its result.
     */
    public static MediaFormat videoFormat;
    public static MediaFormat audioFormat;
    /**
     * The codec info strings are kept as plain strings, so toJson stores them unchanged.
     */
    public static String videoCodecInfo;
    public static String audioCodecInfo;

    /**
     * Created by getWhitelistManager on first need. Every rule method and every
     * isDeviceWhitelisted call go through it, so they all share one rule store.
     */
    private static WhitelistManager whitelistManager;
    /**
     * Cached result of getDeviceInfo. Once set, even to the default fallback, it is returned
     * unchanged until setDeviceInfoOverride nulls it. Until then, later changes to the provider
     * override are not seen.
     */
    private static DeviceInfo deviceInfo;
    /**
     * Set by enableWhitelistAll and cleared by enableBlacklistByDefault. It grants approval only
     * when no explicit rule matches the device.
     */
    private static boolean allWhitelisted;
    /**
     * Once true, a device that matches no rule is refused without checking the device table. No
     * method here sets it back to false.
     */
    private static boolean blacklistedByDefault;

    /**
     * Null means the table has not been built yet. initDeviceModels relies on that to build it
     * only once.
     */
    private static HashMap<KnownDevice, DeviceInfoModel> deviceModels;
    /**
     * Highest-priority source for getDeviceInfo. When non-null it wins over both the provider
     * override and the table.
     */
    private static DeviceInfoModel deviceInfoOverride;

    /**
     * Lets devices that match no rule pass isDeviceWhitelisted. If this is called after
     * enableBlacklistByDefault, both flags end up true. isDeviceWhitelisted tests this flag first,
     * so whitelist-all then wins. Between the two switches, the later call decides.
     */
    public static void enableWhitelistAll() {
        allWhitelisted = true;
    }

    /**
     * Clears the cached deviceInfo first, so the next getDeviceInfo rebuilds from the new override
     * instead of returning an older result. Passing null removes the override as well. The next
     * lookup then falls back to the provider, then the table, then the default. A non-null
     * override is wrapped in a DeviceInfoAdapter, which isDeviceWhitelisted accepts as a known
     * device.
     */
    public static void setDeviceInfoOverride(DeviceInfoModel override) {
        deviceInfo = null;
        deviceInfoOverride = override;
    }

    /**
     * Each rule method below logs the request and hands it to the shared manager, creating the
     * manager if needed. Matching happens in findMatchingEntry, which isDeviceWhitelisted calls
     * before checking either flag.
     */
    public static void whitelistBoard(String board) {
        Norratia.NorratiaLog.info("whitelisting board " + board);
        getWhitelistManager().whitelistBoard(board);
    }

    /**
     * Version-scoped variant. The SDK level is passed through unchanged, so the manager decides
     * how it compares with the running version.
     */
    public static void whitelistBoardOnVersion(String board, int sdkVersion) {
        Norratia.NorratiaLog.info("whitelisting board " + board + " on version " + sdkVersion);
        getWhitelistManager().whitelistBoardOnVersion(board, sdkVersion);
    }

    /**
     * Sets blacklist-by-default and clears whitelist-all, so this call wins over an earlier
     * enableWhitelistAll. The switch is also forwarded to the manager. A later enableWhitelistAll
     * sets its flag again and takes precedence in isDeviceWhitelisted.
     */
    public static void enableBlacklistByDefault() {
        blacklistedByDefault = true;
        allWhitelisted = false;
        getWhitelistManager().enableBlacklistByDefault();
    }

    /**
     * Board-level refusal rule, stored in the same manager as the whitelist rules and looked up
     * the same way.
     */
    public static void blacklistBoard(String board) {
        Norratia.NorratiaLog.info("blacklisting board " + board);
        getWhitelistManager().blacklistBoard(board);
    }

    /**
     * Version-scoped board refusal. The SDK number goes to the manager unchanged.
     */
    public static void blacklistBoardOnVersion(String board, int sdkVersion) {
        Norratia.NorratiaLog.info("blacklisting board " + board + " on version " + sdkVersion);
        getWhitelistManager().blacklistBoardOnVersion(board, sdkVersion);
    }

    /**
     * Device-name rule. It is matched by the manager, separately from the lookup table that
     * getDeviceInfo uses.
     */
    public static void whitelistDevice(String device) {
        Norratia.NorratiaLog.info("whitelisting device " + device);
        getWhitelistManager().whitelistDevice(device);
    }

    /**
     * Device rule limited to one SDK level, as given by the caller.
     */
    public static void whitelistDeviceOnVersion(String device, int sdkVersion) {
        Norratia.NorratiaLog.info("whitelisting device " + device + " on version " + sdkVersion);
        getWhitelistManager().whitelistDeviceOnVersion(device, sdkVersion);
    }

    /**
     * Returns whether the device may proceed, checking in this order: a matching rule;
     * whitelist-all (only when no rule matched); the matched rule's own flag;
     * blacklist-by-default; and finally whether getDeviceInfo resolved an adapter. For example,
     * with no rules and neither flag set, a device whose name maps to a table entry returns true.
     * A device with no table entry notifies ActivityTracker and returns false.
     */
    public static boolean isDeviceWhitelisted() {
        // Looked up before any flag, so a rule that matches this device or board always overrides
        // both whitelist-all and blacklist-by-default.
        WhitelistEntry entry = getWhitelistManager().findMatchingEntry();
        // Whitelist-all applies only when no rule matched. For example, with enableWhitelistAll on
        // and a matching entry whose white flag is false, this test fails and the false from that
        // entry is returned below.
        if (allWhitelisted == true && entry == null) {
            Norratia.NorratiaLog.info("All devices are whitelisted.");
            return true;
        }
        // The matched entry's board, device, sdkVersion and white flag are logged at debug level
        // before its answer is used.
        if (entry != null) {
            Norratia.NorratiaLog.debug("Device or board matches whitelist entry: ");
            Norratia.NorratiaLog.debug("  board: " + entry.board);
            Norratia.NorratiaLog.debug("  device: " + entry.device);
            Norratia.NorratiaLog.debug("  sdkVersion: " + entry.sdkVersion);
            Norratia.NorratiaLog.debug("  white: " + entry.white);
            // The entry's own flag is the whole answer, whether it allows or refuses. No table
            // lookup happens on this path.
            return entry.white;
        } else if (blacklistedByDefault) {
            Norratia.NorratiaLog.info("Blacklisted by default.");
            return false;
        } else {
            Norratia.NorratiaLog.debug("Whitelist entry not found, looking in device info list. ");
            // May build the table and fill the static cache on first use. The local variable
            // shadows the static field but receives the same cached object.
            DeviceInfo deviceInfo = getDeviceInfo();

            // We whitelist anything found in the devices list by default
            if (deviceInfo instanceof DeviceInfoAdapter) {
                // Any adapter built by getDeviceInfo passes here, whether it wraps the explicit
                // override, the provider's override or a table entry.
                Norratia.NorratiaLog.info("Device found in info list, whitelisted!");
                return true;
            }

            // Only this path notifies ActivityTracker. A refusal from a matching rule or from
            // blacklist-by-default returns false without calling it.
            ActivityTracker.onDeviceNotWhitelisted();
            Norratia.NorratiaLog.info("Blacklisted by default.");
        }

        // Blacklist by default
        return false;
    }

    /**
     * Builds the per-device settings table once. Each model is made with the fluent
     * DeviceInfoBuilderModel and stored under its KnownDevice key. Setters that are not called
     * leave the builder's own defaults in place. Entries that omit the encoder name, color format,
     * mime type or dimensions therefore rely on those defaults, not on values written here.
     */
    public static void initDeviceModels() {
        // Makes repeated calls return at once. getDeviceInfo calls this on every cache miss, and
        // without the guard each call would replace the whole table with new objects.
        if (deviceModels != null) return;
        // put replaces any earlier model for the same key, so a key listed twice would keep only
        // its later line.
        deviceModels = new HashMap<KnownDevice, DeviceInfoModel>();

        // This shows the usual chain: encoder dimensions given to DimensionsModel (720 and 1280
        // here), an encoder name, the AVC mime type from MediaFormat, a color format number and a
        // display name. Many later entries change only the dimensions, the encoder name and the
        // display name.
        DeviceInfoModel device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia SP").build();
        deviceModels.put(KnownDevice.xperiaSP, device);
        // Entries with identical settings apart from the name still get separate model objects, so
        // editing one entry leaves the others untouched.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia AX").build();
        deviceModels.put(KnownDevice.xperiaAX, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Disney Mobile DM015K").build();
        deviceModels.put(KnownDevice.dm015k, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia Z2").build();
        deviceModels.put(KnownDevice.xperiaZ2, device);
        // Uses 800 by 1280 instead of 720 by 1280. Argument order follows the DimensionsModel
        // constructor, which every entry uses the same way.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(800, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PAD SHT22").build();
        deviceModels.put(KnownDevice.sht22, device);
        // Only the mime type and name are set for this key, so its dimensions, encoder name and
        // color format come from the builder defaults.
        device = new DeviceInfoBuilderModel().setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setName("Galaxy Note 3").build();
        deviceModels.put(KnownDevice.note3, device);
        // Adds a codec padding rule and turns off setUseHW2D on top of the usual settings. The
        // next entry uses the same display name under another key, with a different encoder name
        // and without the setUseHW2D call. Two keys can share a name but hold different models.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.Exynos.AVC.Encoder").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setCodecPaddingRule(4).setUseHW2D(false).setName("Galaxy S5").build();
        deviceModels.put(KnownDevice.samsungGalaxyS5, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setCodecPaddingRule(4).setName("Galaxy S5").build();
        deviceModels.put(KnownDevice.samsungGalaxyS5Msm, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(800, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia Z2 Tablet").build();
        deviceModels.put(KnownDevice.xperiaZ2tab, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setCodecPaddingRule(4).setName("HTC One M8").build();
        deviceModels.put(KnownDevice.htcOneM8, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Disney Mobile on docomo SH-05F").build();
        deviceModels.put(KnownDevice.sh05f, device);
        // No encoder name here, and color format 19 rather than the 21 that many entries use.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(19).setName("ARROWS Tab F-05E").build();
        deviceModels.put(KnownDevice.f05e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setCodecPaddingRule(4).setName("HTC One M7").build();
        deviceModels.put(KnownDevice.htcOneM7, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS NX F-05F").build();
        deviceModels.put(KnownDevice.f05f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS A SoftBank 201F").build();
        deviceModels.put(KnownDevice.sbm201f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE Xx 203SH").build();
        deviceModels.put(KnownDevice.xx203sh, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS Z FJL22").build();
        deviceModels.put(KnownDevice.zfjl22, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia A2").build();
        deviceModels.put(KnownDevice.xperiaA2, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE sv SH-10D").build();
        deviceModels.put(KnownDevice.sh10d, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia Tablet Z").build();
        deviceModels.put(KnownDevice.so03e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS A SoftBank 301F").build();
        deviceModels.put(KnownDevice.a301f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE ZETA SH-02E").build();
        deviceModels.put(KnownDevice.sh02e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE EX SH-02F").build();
        deviceModels.put(KnownDevice.sh02f, device);
        // Another entry with color format 19, this time with an explicit encoder name.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.Nvidia.h264.encoder").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(19).setName("F-04E").build();
        deviceModels.put(KnownDevice.f04e, device);
        // setConfigureAudio(false) appears on this and a few other entries. The flag is stored in
        // the model, and code outside this table reads it through DeviceInfo.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setConfigureAudio(false).setName("LG G Optimus").build();
        deviceModels.put(KnownDevice.optimusG, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("T-02D").build();
        deviceModels.put(KnownDevice.t02d, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setCodecPaddingRule(4).setName("HTC One Max").build();
        deviceModels.put(KnownDevice.htcOneMax, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE Xx mini 302SH").build();
        deviceModels.put(KnownDevice.xx302sh, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Kyocera Digno M").build();
        deviceModels.put(KnownDevice.kyl22, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("PANTONE 6 200SH").build();
        deviceModels.put(KnownDevice.sbm200sh, device);
        // The only entry that sets an audio encoder name. It also leaves the video encoder name
        // unset and adds a padding rule.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setAudioEncoderName("OMX.google.aac.encoder").setCodecPaddingRule(4).setName("HTC One X+").build();
        deviceModels.put(KnownDevice.htcOneXPlus, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS Tab FJT21").build();
        deviceModels.put(KnownDevice.fjt21_jp_kdi, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("NEC Medias X N-04E").build();
        deviceModels.put(KnownDevice.mediasXn04e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Disney mobile DMO16SH").build();
        deviceModels.put(KnownDevice.dm016sh, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS Xx 304SH").build();
        deviceModels.put(KnownDevice.xx304sh, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setConfigureAudio(false).setName("L-02E").build();
        deviceModels.put(KnownDevice.l02e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("HTC Droid DNA").build();
        deviceModels.put(KnownDevice.droidDna, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Kyocera TORQUE G01").build();
        deviceModels.put(KnownDevice.kyy24, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS X F-02E").build();
        deviceModels.put(KnownDevice.f02e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("URBANO L02").build();
        deviceModels.put(KnownDevice.kyy22, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("URBANO L03").build();
        deviceModels.put(KnownDevice.kyy23, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("URBANO L01").build();
        deviceModels.put(KnownDevice.kyy21, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE si SH-07E").build();
        deviceModels.put(KnownDevice.sh07e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Disney Mobile on docomo F-03F").build();
        deviceModels.put(KnownDevice.f03f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("LG isai LGL22 / LG G2").build();
        deviceModels.put(KnownDevice.lgl22, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("LG G Flex").build();
        deviceModels.put(KnownDevice.lgl23, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("LG isai LGL24 / LG G3").build();
        deviceModels.put(KnownDevice.lgl24, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.Nvidia.h264.encoder").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(19).setName("F-10D").build();
        deviceModels.put(KnownDevice.f10d, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia A").build();
        deviceModels.put(KnownDevice.xperiaA, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.SEC.AVC.Encoder").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Galaxy Note 2").build();
        deviceModels.put(KnownDevice.note2, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia Z").build();
        deviceModels.put(KnownDevice.xperiaZ, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("WX10K").build();
        deviceModels.put(KnownDevice.wx10k, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia V").build();
        deviceModels.put(KnownDevice.xperiaV, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE SERIE SHL21 Pro").build();
        deviceModels.put(KnownDevice.shl21, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE SERIE SHL22").build();
        deviceModels.put(KnownDevice.shl22, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE SERIE SHL23").build();
        deviceModels.put(KnownDevice.shl23, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE SERIE mini SHL24").build();
        deviceModels.put(KnownDevice.shl24, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE SERIE SHL25").build();
        deviceModels.put(KnownDevice.shl25, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE ss 205SH").build();
        deviceModels.put(KnownDevice.sbm205sh, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Pantech VEGA PTL21").build();
        deviceModels.put(KnownDevice.vegaPtl21, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia ZL").build();
        deviceModels.put(KnownDevice.xperiaZL, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("INFOBAR A02").build();
        deviceModels.put(KnownDevice.infobarA02, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("scl21").build();
        deviceModels.put(KnownDevice.scl21, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE EX SH-04E").build();
        deviceModels.put(KnownDevice.sh04e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.Exynos.AVC.Encoder").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setCodecPaddingRule(4).setUseHW2D(false).setName("Galaxy S4").build();
        deviceModels.put(KnownDevice.samsungGalaxyS4, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setCodecPaddingRule(4).setName("Galaxy S4").build();
        deviceModels.put(KnownDevice.samsungGalaxyS4Msm, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS Tab F-02F").build();
        deviceModels.put(KnownDevice.f02f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia Z1").build();
        deviceModels.put(KnownDevice.xperiaZ1, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia Z3").build();
        deviceModels.put(KnownDevice.xperiaZ3, device);
        // Smallest dimensions in the table, 384 by 640. It is also the only entry that calls
        // setSwapUV(true), alongside a padding rule.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(384, 640)).setEncoderName("OMX.k3.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setSwapUV(true).setCodecPaddingRule(4).setName("Huawei Media Pad X").build();
        deviceModels.put(KnownDevice.huaweiMediaPadX, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS NX F-01F").build();
        deviceModels.put(KnownDevice.f01f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PAD SH-08E").build();
        deviceModels.put(KnownDevice.sh08e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setConfigureAudio(false).setName("L-05D").build();
        deviceModels.put(KnownDevice.l05d, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE Xx mini 303SH").build();
        deviceModels.put(KnownDevice.xx303sh, device);
        // Dimensions, mime type and name only. The encoder name and color format fall back to the
        // builder defaults.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setName("Motorola Moto G").build();
        deviceModels.put(KnownDevice.motoG, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE si SH-01E").build();
        deviceModels.put(KnownDevice.sh01e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE ZETA SH-01F").build();
        deviceModels.put(KnownDevice.sh01f, device);
        // No mime type, encoder name or color format, only dimensions, a padding rule and the
        // name. The entries at 337 to 343 follow the same shape.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(800, 1280)).setCodecPaddingRule(4).setName("Nexus 10").build();
        deviceModels.put(KnownDevice.nexus10, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("NEC Medias X N-06E").build();
        deviceModels.put(KnownDevice.mediasXn06e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Motorola Moto X").build();
        deviceModels.put(KnownDevice.motoX, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("WX04SH").build();
        deviceModels.put(KnownDevice.wx04sh, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setCodecPaddingRule(4).setName("Samsung Galaxy Mega 6.3").build();
        deviceModels.put(KnownDevice.samsungGalaxyMega6pt3, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Disney Mobile on docomo N-03E").build();
        deviceModels.put(KnownDevice.n03e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("HTC J Butterfly HTL23").build();
        deviceModels.put(KnownDevice.htl23, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("HTC J One").build();
        deviceModels.put(KnownDevice.htl22, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("HTC J Butterfly").build();
        deviceModels.put(KnownDevice.htl21, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("SH-09D").build();
        deviceModels.put(KnownDevice.sh09d, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS A SoftBank 202F").build();
        deviceModels.put(KnownDevice.a202f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Kyocera Digno R").build();
        deviceModels.put(KnownDevice.dignoR, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ELUGA X P-02").build();
        deviceModels.put(KnownDevice.elugaX, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ELUGA P").build();
        deviceModels.put(KnownDevice.elugaP, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("FJL21").build();
        deviceModels.put(KnownDevice.fjl21, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setConfigureAudio(false).setName("LG Optimus it L-05E").build();
        deviceModels.put(KnownDevice.optimusIt, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS CRYSTAL 305SH").build();
        deviceModels.put(KnownDevice.crystal305SH, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia Z1f").build();
        deviceModels.put(KnownDevice.xperiaZ1f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE ZETA SH-06E").build();
        deviceModels.put(KnownDevice.sh06e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(800, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PAD SH-06F").build();
        deviceModels.put(KnownDevice.sh06f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setName("Galaxy Note Edge").build();
        deviceModels.put(KnownDevice.noteEdge, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Motorola Droid Maxx").build();
        deviceModels.put(KnownDevice.droidMaxx, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setConfigureAudio(false).setName("LG Optimus G Pro").build();
        deviceModels.put(KnownDevice.optimusGPro, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia Z Ultra").build();
        deviceModels.put(KnownDevice.xperiaZUltra, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia ZL2").build();
        deviceModels.put(KnownDevice.xperiaZL2, device);
        // Sets no dimensions, unlike the entries around it, so they come from the builder default.
        device = new DeviceInfoBuilderModel().setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Huawei").build();
        deviceModels.put(KnownDevice.huaweiH60, device);
        // The only entry that calls setConfigureVideo(false), together with
        // setConfigureAudio(false).
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setConfigureVideo(false).setConfigureAudio(false).setName("Galaxy Note").build();
        deviceModels.put(KnownDevice.sc05d, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("MEDIAS W N-05E").build();
        deviceModels.put(KnownDevice.n05e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Disney Mobile on docomo F-07E").build();
        deviceModels.put(KnownDevice.f07e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Motorola Droid Mini").build();
        deviceModels.put(KnownDevice.droidMini, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("AQUOS PHONE Xx 206SH").build();
        deviceModels.put(KnownDevice.sbm206sh, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia GX SO-04D").build();
        deviceModels.put(KnownDevice.xperiaGX, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("HTC Butterfly").build();
        deviceModels.put(KnownDevice.butterfly, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia UL").build();
        deviceModels.put(KnownDevice.xperiaUL, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setCodecPaddingRule(4).setName("Nexus 5").build();
        deviceModels.put(KnownDevice.nexus5, device);
        // Padding rule values differ between neighbouring entries (4, 6 and 5 here), so when
        // adding a similar device, copy the number from the matching entry rather than assuming
        // one shared value.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setCodecPaddingRule(6).setName("Nexus 4").build();
        deviceModels.put(KnownDevice.nexus4, device);
        // The only entry that registers an unsupported renderer, passing three strings to
        // addUnsupportedRenderer after setName and before build.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(800, 1280)).setCodecPaddingRule(5).setName("Nexus 7").addUnsupportedRenderer("1.1", "NVIDIA Corporation", "NVIDIA AP").build();
        deviceModels.put(KnownDevice.nexus7, device);
        // Same dimensions and padding rule as the previous key, but without the
        // unsupported-renderer entry.
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(800, 1280)).setCodecPaddingRule(5).setName("Nexus 7 HD").build();
        deviceModels.put(KnownDevice.nexus7HD, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS A SoftBank 101F").build();
        deviceModels.put(KnownDevice.sbm101f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia SX").build();
        deviceModels.put(KnownDevice.so05d, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Medias X N-07D").build();
        deviceModels.put(KnownDevice.n07d, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("ARROWS NX F-06E").build();
        deviceModels.put(KnownDevice.f06e, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Rakuraku Smartphone 3 F-06F").build();
        deviceModels.put(KnownDevice.f06f, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setCodecPaddingRule(4).setName("Galaxy S3").build();
        deviceModels.put(KnownDevice.samsungGalaxyS3Msm, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setCodecPaddingRule(4).setUseHW2D(false).setName("Galaxy S3").build();
        deviceModels.put(KnownDevice.samsungGalaxyS3, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(720, 1280)).setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xiaomi MI 2").build();
        deviceModels.put(KnownDevice.mi2, device);
        device = new DeviceInfoBuilderModel().setEncoderDimensions(new DimensionsModel(768, 1280)).setEncoderName("OMX.qcom.video.encoder.avc").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).setName("Xperia VL").build();
        deviceModels.put(KnownDevice.sol21, device);

        // setName comes first in this chain, unlike the entries above. It still ends with build,
        // which produces the stored model.
        device = new DeviceInfoBuilderModel().setName("Acer Iconia Tab 8").setEncoderDimensions(new DimensionsModel(480, 640)).setEncoderName("OMX.Intel.hw_ve.h264").setMimeFormat(MediaFormat.MIMETYPE_VIDEO_AVC).setColorFormat(21).build();
        deviceModels.put(KnownDevice.ducati2fhd, device);
    }

    /**
     * Device-name refusal rule, logged and then forwarded to the shared manager.
     */
    public static void blacklistDevice(String device) {
        Norratia.NorratiaLog.info("blacklisting device " + device);
        getWhitelistManager().blacklistDevice(device);
    }

    /**
     * Device refusal limited to one SDK level, passed through unchanged.
     */
    public static void blacklistDeviceOnVersion(String device, int sdkVersion) {
        Norratia.NorratiaLog.info("blacklisting device " + device + " on version " + sdkVersion);
        getWhitelistManager().blacklistDeviceOnVersion(device, sdkVersion);
    }

    /**
     * Resolves the settings for the running device and caches them in deviceInfo. Priority runs
     * from the explicit override, to the provider override, to the table entry found through
     * DeviceModelLookup, to DefaultDeviceInfo. For example, with no overrides and a device name
     * that DeviceModelLookup maps to a key present in the table, the result is an adapter around
     * that key's model.
     */
    public static DeviceInfo getDeviceInfo() {
        // The cache is rebuilt only on a miss. The result, including the default, is kept until
        // setDeviceInfoOverride nulls the field.
        if (deviceInfo == null) {

            // See if we have any overrides first
            if (deviceInfoOverride != null) {
                // An explicit override skips the provider and the table entirely.
                deviceInfo = new DeviceInfoAdapter(deviceInfoOverride);
            } else {
                // Then see if the provider has an override
                if (DeviceInfoProvider.hasDeviceInfoOverride()) {
                    // The builder may still come back null after hasDeviceInfoOverride returned
                    // true. The null check lets resolution continue to the table in that case
                    // instead of failing.
                    DeviceInfoBuilderModel deviceBuilder = DeviceInfoProvider.getDeviceInfoOverride();
                    if (deviceBuilder != null) deviceInfo = new DeviceInfoAdapter(deviceBuilder.build());
                }

                // Reached when the provider had no override or its builder was null.
                if (deviceInfo == null) {
                    // Builds the table on first need. Later calls return immediately because of
                    // the guard in initDeviceModels.
                    initDeviceModels();
                    String device = Norratia.getDevice();
                    String board = Norratia.getBoard();
                    int version = Build.VERSION.SDK_INT;
                    // The table is keyed by KnownDevice, so the device string is first mapped
                    // through DeviceModelLookup. An unmapped name, or a key with no table entry,
                    // leaves deviceInfo null and falls through to the default below.
                    KnownDevice knownDevice = DeviceModelLookup.find(device);
                    if (knownDevice != null) {
                        DeviceInfoModel model = deviceModels.get(knownDevice);
                        if (model != null) {
                            deviceInfo = new DeviceInfoAdapter(model);
                        }
                    }
                }
            }

            // If all else fails, use the default
            if (deviceInfo == null) {
                // The fallback for every unresolved case. It is cached like any other result, so a
                // provider override that appears later is not seen until setDeviceInfoOverride
                // clears the cache.
                deviceInfo = new DefaultDeviceInfo();
            }
        }
        return deviceInfo;
    }

    /**
     * Builds a fresh JSONObject from the four public media fields on each call. Nothing is cached
     * and the class state is not changed.
     */
    public static JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            // With Android's JSONObject, putting a null value removes the key, so an unset field
            // is simply absent from the result rather than stored as JSON null.
            o.put("AudioFormat", audioFormat);
            o.put("VideoFormat", videoFormat);
            o.put("AudioCodecInfo", audioCodecInfo);
            o.put("VideoCodecInfo", videoCodecInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * Creates the manager on first call and returns the same instance afterwards. Every rule
     * method and isDeviceWhitelisted reach it only through here, so the manager exists only after
     * the first such call.
     */
    private static WhitelistManager getWhitelistManager() {
        if (whitelistManager == null) whitelistManager = new WhitelistManager();
        return whitelistManager;
    }
}
