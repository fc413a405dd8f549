/*
 * Seeds built-in key macro presets into the app's database at startup and uses stored preference
 * flags so that each set is written only once. init() builds a throwaway instance, and the
 * constructor does all the work. On the language branch chosen by MyApplication.isCn(), it clears
 * "define_config" through DBUtils and, from that clear's callback, fills the table again. It then
 * calls init_define, which writes the picker titles and, only from the titles' success callback,
 * the picker contents. Both paths share SharePerfenceUtils keys built from TAG, and each flag is
 * written only after its database write reports success.
 */
package com.rensarix.nativereflect.db;

import android.util.Log;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.db.bean.DefineContent;
import com.rensarix.nativereflect.db.bean.DefineKeyConfig;
import com.rensarix.nativereflect.db.bean.DefineTitle;
import com.rensarix.nativereflect.db.inf.IDBCallback;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Seeds the preset key-mapping rows into the "define_config" table, and the define picker's rows
 * into "define_title" and "define_content", once per install. All work
 * happens in the constructor, so the instance built by init() is only kept for its side effects.
 */
public class DbDefineKeyConfigHelp {
    /**
     * Also used as the prefix of both preference flags: TAG + "10" marks the preset seed as done
     * and TAG + "define" marks the picker seed as done.
     */
    public static final String TAG = DbDefineKeyConfigHelp.class.getName();
    /**
     * CN and EN are the values compared with what is stored under KEY; only CN is ever written, by
     * init_cn.
     */
    public static final String CN = "CN";
    public static final String EN = "EN";
    /**
     * Holds the language code of the last successful preset seed, so a seed for one language is
     * not repeated while that code stays stored.
     */
    public static final String  KEY = DbDefineKeyConfigHelp.class.getName() + "value";
    /**
     * None of the DEFAULT_ constants is read in this file; they pair pixel sizes with physical
     * sizes at nearly equal scales, 1440 / 2.7165353 ≈ 530.1 and 2960 / 5.5905595 ≈ 529.5.
     */
    public static  final double DEFAULT_WIDTH=1440.0;
    public static  final double DEFAULT_HEIGHT=2960.0;
    /**
     * In the lx12 preset rows each mPhyRect fits these two sizes: left + right ≈ 5.5905595
     * (4.617878 + 0.9726818) and top + bottom ≈ 2.7165353 (2.316601 + 0.39993438).
     */
    public static  final double DEFAULT_PHY_WIDTH=2.7165353;
    public static  final double DEFAULT_PHY_HEIGHT=5.5905595;

    /**
     * Rows collected by init_cn and handed to insertOrReplace in one call; each construction
     * starts with a new empty list, so no rows carry over from an earlier run.
     */
    private List<DBBaseBean> defineConfigList;

    /**
     * Private, so init() is the only way in; the flags below keep repeated constructions from
     * reseeding.
     */
    private DbDefineKeyConfigHelp() {
        defineConfigList = new ArrayList<>();
        // The language is read once per construction, so a later change of language is only seen
        // the next time init() runs.
        if (MyApplication.getApplication().isCn()) {
            // Reads the flag that init_cn sets after a successful write.
            boolean config = SharePerfenceUtils.getInstance().getConfig(TAG + "10");
            String value = SharePerfenceUtils.getInstance().getValue(KEY);
            // Reseeds only when the flag is unset and the stored language is not CN; on a fresh
            // install both tests pass, so the table is cleared and seeded.
            if (!config&&!value.equals(CN)) {
                // Clearing first removes old preset rows, and init_cn runs only inside the
                // callback, so its inserts follow the clear; the callback ignores the result flag,
                // so seeding goes ahead even if the clear reports failure.
                DBUtils.getInstance().clear("define_config", new IDBCallback() {
                    @Override
                    public void callback(boolean result, long id) {
                        // Runs on whatever thread DBUtils invokes the callback on, not necessarily
                        // the constructor's thread.
                        init_cn();
                    }
                });
            }

        } else {
            // Same two checks as the CN branch, compared against EN.
            boolean config = SharePerfenceUtils.getInstance().getConfig(TAG + "10");
            String value = SharePerfenceUtils.getInstance().getValue(KEY);
            if (!config&&!value.equals(EN)) {
                DBUtils.getInstance().clear("define_config", new IDBCallback() {
                    @Override
                    public void callback(boolean result, long id) {
                        // Reached only after the clear, just as init_cn is in the CN branch.
                        init_en();
                    }
                });

            }
        }
        // Runs on every construction whatever the language, without waiting for the clear
        // callback; it writes other tables and is guarded by its own flag.
        init_define();
    }
    /**
     * Called for its side effects only; no instance is kept.
     */
    public static void init() {
        new DbDefineKeyConfigHelp();
    }


    /**
     * Builds seven preset rows for two game packages and writes them in one call; the preferences
     * are set only on success, so after a failed write the next construction clears and tries
     * again.
     */
    private void init_cn() {
        // Each JSON value maps key codes "5" and "7" to ordered steps with keyIndex 0, 1, 2…, and
        // each step carries keyDelayTime and actioncontinuedTime; here point and mappingPoint
        // differ by a fixed x offset of 122 (334 − 212, 328 − 206) with equal y, and "5" has seven
        // steps while "7" has six.
        defineConfigList.add(new DefineKeyConfig(3l, "com.netease.lx12", "推荐配置（大刀+枪）", "{\"5\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.39993438,\"left\":4.617878,\"right\":0.9726818,\"top\":2.316601},\"mappingPoint\":{\"x\":334.0,\"y\":2445.0},\"multClickDegree\":10,\"point\":{\"x\":212.0,\"y\":2445.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":500,\"keyIndex\":1,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.38861546,\"left\":4.648097,\"right\":0.94246256,\"top\":2.32792},\"mappingPoint\":{\"x\":328.0,\"y\":2461.0},\"multClickDegree\":10,\"point\":{\"x\":206.0,\"y\":2461.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":100,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":600,\"keyIndex\":2,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.4055938,\"left\":4.6310987,\"right\":0.9594609,\"top\":2.3109415},\"mappingPoint\":{\"x\":337.0,\"y\":2452.0},\"multClickDegree\":10,\"point\":{\"x\":215.0,\"y\":2452.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":100,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":600,\"keyIndex\":3,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.41313976,\"left\":4.62921,\"right\":0.9613496,\"top\":2.3033955},\"mappingPoint\":{\"x\":341.0,\"y\":2451.0},\"multClickDegree\":10,\"point\":{\"x\":219.0,\"y\":2451.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":150,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":500,\"keyIndex\":4,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.8130741,\"left\":4.1815877,\"right\":1.4089721,\"top\":1.9034612},\"mappingPoint\":{\"x\":553.0,\"y\":2214.0},\"multClickDegree\":10,\"point\":{\"x\":431.0,\"y\":2214.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":200,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":2700,\"keyIndex\":5,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":1.1149114,\"left\":4.5158877,\"right\":1.0746717,\"top\":1.601624},\"mappingPoint\":{\"x\":713.0,\"y\":2391.0},\"multClickDegree\":10,\"point\":{\"x\":591.0,\"y\":2391.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":200,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":900,\"keyIndex\":6,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.43011808,\"left\":4.6462083,\"right\":0.9443513,\"top\":2.2864172},\"mappingPoint\":{\"x\":350.0,\"y\":2460.0},\"multClickDegree\":10,\"point\":{\"x\":228.0,\"y\":2460.0},\"pressGunDegree\":0}}],\"7\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.37729657,\"left\":4.5744376,\"right\":1.016122,\"top\":2.339239},\"mappingPoint\":{\"x\":322.0,\"y\":2422.0},\"multClickDegree\":10,\"point\":{\"x\":200.0,\"y\":2422.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":500,\"keyIndex\":1,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.36786416,\"left\":4.559328,\"right\":1.0312316,\"top\":2.3486712},\"mappingPoint\":{\"x\":317.0,\"y\":2414.0},\"multClickDegree\":10,\"point\":{\"x\":195.0,\"y\":2414.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":100,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":600,\"keyIndex\":2,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.36031824,\"left\":4.5668826,\"right\":1.0236768,\"top\":2.3562171},\"mappingPoint\":{\"x\":313.0,\"y\":2418.0},\"multClickDegree\":10,\"point\":{\"x\":191.0,\"y\":2418.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":100,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":600,\"keyIndex\":3,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.38106954,\"left\":4.553662,\"right\":1.0368977,\"top\":2.335466},\"mappingPoint\":{\"x\":324.0,\"y\":2411.0},\"multClickDegree\":10,\"point\":{\"x\":202.0,\"y\":2411.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":2000,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":500,\"keyIndex\":4,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.8036417,\"left\":4.17781,\"right\":1.4127495,\"top\":1.9128937},\"mappingPoint\":{\"x\":548.0,\"y\":2212.0},\"multClickDegree\":10,\"point\":{\"x\":426.0,\"y\":2212.0},\"pressGunDegree\":0}},{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":900,\"keyIndex\":5,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":1.3809055,\"left\":4.8804073,\"right\":0.71015215,\"top\":1.3356298},\"mappingPoint\":{\"x\":854.0,\"y\":2584.0},\"multClickDegree\":10,\"point\":{\"x\":732.0,\"y\":2584.0},\"pressGunDegree\":0}}]}", 0));
        // Its "5" list has three steps with delays 0, 500 and 1000; its "7" list is the first four
        // steps of id 3's "7" list without the cenX/startX fields; the last argument counts up
        // within each package, 0 and 1 here.
        defineConfigList.add(new DefineKeyConfig(4l, "com.netease.lx12", "推荐配置（大刀完美轻重）", "{\"5\":[{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.77534443,\"left\":4.8936286,\"right\":0.69693124,\"top\":1.9411908},\"mappingPoint\":{\"x\":533.0,\"y\":2591.0},\"multClickDegree\":10,\"point\":{\"x\":411.0,\"y\":2591.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":500,\"keyIndex\":1,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.7791174,\"left\":4.9049606,\"right\":0.685599,\"top\":1.9374179},\"mappingPoint\":{\"x\":535.0,\"y\":2597.0},\"multClickDegree\":10,\"point\":{\"x\":413.0,\"y\":2597.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":100,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":1000,\"keyIndex\":2,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.78477687,\"left\":4.9049606,\"right\":0.685599,\"top\":1.9317584},\"mappingPoint\":{\"x\":538.0,\"y\":2597.0},\"multClickDegree\":10,\"point\":{\"x\":416.0,\"y\":2597.0},\"pressGunDegree\":0}}],\"7\":[{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.37729657,\"left\":4.5744376,\"right\":1.016122,\"top\":2.339239},\"mappingPoint\":{\"x\":322.0,\"y\":2422.0},\"multClickDegree\":10,\"point\":{\"x\":200.0,\"y\":2422.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":500,\"keyIndex\":1,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.36786416,\"left\":4.559328,\"right\":1.0312316,\"top\":2.3486712},\"mappingPoint\":{\"x\":317.0,\"y\":2414.0},\"multClickDegree\":10,\"point\":{\"x\":195.0,\"y\":2414.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":100,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":600,\"keyIndex\":2,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.36031824,\"left\":4.5668826,\"right\":1.0236768,\"top\":2.3562171},\"mappingPoint\":{\"x\":313.0,\"y\":2418.0},\"multClickDegree\":10,\"point\":{\"x\":191.0,\"y\":2418.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":100,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":600,\"keyIndex\":3,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.38106954,\"left\":4.553662,\"right\":1.0368977,\"top\":2.335466},\"mappingPoint\":{\"x\":324.0,\"y\":2411.0},\"multClickDegree\":10,\"point\":{\"x\":202.0,\"y\":2411.0},\"pressGunDegree\":0}}]}", 1));
        // Rows 6 to 10 share the same "5" entry, whose point is offset from mappingPoint by (96,
        // 89), that is 555 − 459 and 2036 − 1947; they differ only in the "7" entry, which here
        // has isPressGun true and pressGunDegree 5.
        defineConfigList.add(new DefineKeyConfig(6l, "com.tencent.tmgp.pubgmhd", "416全倍镜压枪(R1开火，L1开镜)", "{\"5\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":1.1377974,\"left\":4.841995,\"right\":0.748557,\"top\":1.5393729},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":555.0,\"y\":2036.0},\"multClickDegree\":10,\"point\":{\"x\":459.0,\"y\":1947.0},\"pressGunDegree\":0}}],\"7\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":true,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.51312435,\"left\":4.289903,\"right\":1.3006488,\"top\":2.164046},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":303.0,\"y\":1814.0},\"multClickDegree\":0,\"point\":{\"x\":207.0,\"y\":1725.0},\"pressGunDegree\":5}}]}", 0));
        // Same as id 6 except for pressGunDegree 6.
        defineConfigList.add(new DefineKeyConfig(7l, "com.tencent.tmgp.pubgmhd", "AK全倍镜压枪(请拖动触控点对准游戏按键)", "{\"5\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":1.1377974,\"left\":4.841995,\"right\":0.748557,\"top\":1.5393729},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":555.0,\"y\":2036.0},\"multClickDegree\":10,\"point\":{\"x\":459.0,\"y\":1947.0},\"pressGunDegree\":0}}],\"7\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":true,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.51312435,\"left\":4.289903,\"right\":1.3006488,\"top\":2.164046},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":303.0,\"y\":1814.0},\"multClickDegree\":0,\"point\":{\"x\":207.0,\"y\":1725.0},\"pressGunDegree\":6}}]}", 1));
        defineConfigList.add(new DefineKeyConfig(8l, "com.tencent.tmgp.pubgmhd", "mini\u00a0连点加6倍镜压枪(若压枪不够稳定，可以根据压枪教程调节灵敏度)", "{\"5\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":1.1377974,\"left\":4.841995,\"right\":0.748557,\"top\":1.5393729},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":555.0,\"y\":2036.0},\"multClickDegree\":10,\"point\":{\"x\":459.0,\"y\":1947.0},\"pressGunDegree\":0}}],\"7\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":true,\"isPressGun\":true,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":1,\"mPhyRect\":{\"bottom\":0.51312435,\"left\":4.289903,\"right\":1.3006488,\"top\":2.164046},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":303.0,\"y\":1814.0},\"multClickDegree\":30,\"point\":{\"x\":207.0,\"y\":1725.0},\"pressGunDegree\":7}}]}", 2));
        // Plain variant: isPressGun false, keyType 0 and pressGunDegree 0 on key "7".
        defineConfigList.add(new DefineKeyConfig(9l, "com.tencent.tmgp.pubgmhd", "普通开火", "{\"5\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":1.1377974,\"left\":4.841995,\"right\":0.748557,\"top\":1.5393729},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":555.0,\"y\":2036.0},\"multClickDegree\":10,\"point\":{\"x\":459.0,\"y\":1947.0},\"pressGunDegree\":0}}],\"7\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.51312435,\"left\":4.289903,\"right\":1.3006488,\"top\":2.164046},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":303.0,\"y\":1814.0},\"multClickDegree\":0,\"point\":{\"x\":207.0,\"y\":1725.0},\"pressGunDegree\":0}}]}", 3));
        // keyType 1 with multClickDegree 25, and isPressGun false although pressGunDegree is 1;
        // the last argument reaches 4 for this package.
        defineConfigList.add(new DefineKeyConfig(10l, "com.tencent.tmgp.pubgmhd", "普通连点", "{\"5\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":1.1377974,\"left\":4.841995,\"right\":0.748557,\"top\":1.5393729},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":555.0,\"y\":2036.0},\"multClickDegree\":10,\"point\":{\"x\":459.0,\"y\":1947.0},\"pressGunDegree\":0}}],\"7\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":1,\"mPhyRect\":{\"bottom\":0.51312435,\"left\":4.289903,\"right\":1.3006488,\"top\":2.164046},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":303.0,\"y\":1814.0},\"multClickDegree\":25,\"point\":{\"x\":207.0,\"y\":1725.0},\"pressGunDegree\":1}}]}", 4));
        // The ids are fixed literals, so a reseed after the clear writes the same ids again.
        DBUtils.getInstance().insertOrReplace(defineConfigList, new IDBCallback() {
            @Override
            public void callback(boolean success, long id) {
                // A failed write leaves both preferences untouched.
                if (success) {
                    // Logged only on success.
                    Log.v("aaaaaa","successssss");
                    // Once set, the constructor's first test fails and later launches skip the
                    // clear.
                    SharePerfenceUtils.getInstance().putConfig(TAG+"10",true);
                    // Stored alongside the flag, so the language check also blocks a CN reseed.
                    SharePerfenceUtils.getInstance().putValue(KEY,CN);
                }
            }
        });
    }
    private void init_en() {

    }

    /**
     * Seeds the define picker's rows once, whatever the language: for each game a title whose
     * contents are one key's macro list from the presets above (the "5" and "7" lists of ids 4, 6
     * and 9). Both lx12 packages read the LXQXZ2 rows. The flag is set once both tables are written.
     */
    private void init_define() {
        // Set only at the end of the chained writes below, so a partly failed seed is retried in
        // full.
        if (SharePerfenceUtils.getInstance().getConfig(TAG + "define")) {
            return;
        }
        // Same text as preset 4's "5" list; contents 1 and 5 both use it.
        String lightHeavy = "{\"5\":[{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.77534443,\"left\":4.8936286,\"right\":0.69693124,\"top\":1.9411908},\"mappingPoint\":{\"x\":533.0,\"y\":2591.0},\"multClickDegree\":10,\"point\":{\"x\":411.0,\"y\":2591.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":500,\"keyIndex\":1,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.7791174,\"left\":4.9049606,\"right\":0.685599,\"top\":1.9374179},\"mappingPoint\":{\"x\":535.0,\"y\":2597.0},\"multClickDegree\":10,\"point\":{\"x\":413.0,\"y\":2597.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":100,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":5,\"keyDelayTime\":1000,\"keyIndex\":2,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.78477687,\"left\":4.9049606,\"right\":0.685599,\"top\":1.9317584},\"mappingPoint\":{\"x\":538.0,\"y\":2597.0},\"multClickDegree\":10,\"point\":{\"x\":416.0,\"y\":2597.0},\"pressGunDegree\":0}}]}";
        // One title per game constant, ids 1 to 3, each with 1 as its last argument.
        List<DBBaseBean> titles = new ArrayList<>();
        titles.add(new DefineTitle(1L, "Blade", DbDefineConfigConsts.LXQXZ2, 1));
        titles.add(new DefineTitle(2L, "Fire", DbDefineConfigConsts.HPJY, 1));
        titles.add(new DefineTitle(3L, "Skills", DbDefineConfigConsts.WZRY, 1));
        // Captured by the titles callback below, so it must stay effectively final.
        List<DBBaseBean> contents = new ArrayList<>();
        // Every content row passes 1 as its second argument and "" as its last.
        contents.add(new DefineContent(1L, 1, DbDefineConfigConsts.LXQXZ2, "Light and heavy", "Two light cuts, then a heavy one.", lightHeavy, ""));
        // Same four steps as preset 4's "7" list.
        contents.add(new DefineContent(2L, 1, DbDefineConfigConsts.LXQXZ2, "Four cuts", "Four cuts, the last two held 100 ms.", "{\"7\":[{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.37729657,\"left\":4.5744376,\"right\":1.016122,\"top\":2.339239},\"mappingPoint\":{\"x\":322.0,\"y\":2422.0},\"multClickDegree\":10,\"point\":{\"x\":200.0,\"y\":2422.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":500,\"keyIndex\":1,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.36786416,\"left\":4.559328,\"right\":1.0312316,\"top\":2.3486712},\"mappingPoint\":{\"x\":317.0,\"y\":2414.0},\"multClickDegree\":10,\"point\":{\"x\":195.0,\"y\":2414.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":100,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":600,\"keyIndex\":2,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.36031824,\"left\":4.5668826,\"right\":1.0236768,\"top\":2.3562171},\"mappingPoint\":{\"x\":313.0,\"y\":2418.0},\"multClickDegree\":10,\"point\":{\"x\":191.0,\"y\":2418.0},\"pressGunDegree\":0}},{\"hsKeyData\":{\"actioncontinuedTime\":100,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":600,\"keyIndex\":3,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.38106954,\"left\":4.553662,\"right\":1.0368977,\"top\":2.335466},\"mappingPoint\":{\"x\":324.0,\"y\":2411.0},\"multClickDegree\":10,\"point\":{\"x\":202.0,\"y\":2411.0},\"pressGunDegree\":0}}]}", ""));
        // Same entry as preset 9's "7" key: a single step with isPressGun false.
        contents.add(new DefineContent(3L, 1, DbDefineConfigConsts.HPJY, "Fire", "One tap on the fire button.", "{\"7\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":false,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.51312435,\"left\":4.289903,\"right\":1.3006488,\"top\":2.164046},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":303.0,\"y\":1814.0},\"multClickDegree\":0,\"point\":{\"x\":207.0,\"y\":1725.0},\"pressGunDegree\":0}}]}", ""));
        // Same entry as preset 6's "7" key: isPressGun true with pressGunDegree 5.
        contents.add(new DefineContent(4L, 1, DbDefineConfigConsts.HPJY, "Fire with recoil control", "Fires and pulls down against the recoil.", "{\"7\":[{\"cenX\":0.0,\"cenY\":0.0,\"startX\":0.0,\"startY\":0.0,\"hsKeyData\":{\"actioncontinuedTime\":0,\"clickwithpress\":false,\"isPressGun\":true,\"keyCode\":7,\"keyDelayTime\":0,\"keyIndex\":0,\"keyPointId\":0,\"keyType\":0,\"mPhyRect\":{\"bottom\":0.51312435,\"left\":4.289903,\"right\":1.3006488,\"top\":2.164046},\"macroRepeatCount\":0,\"macroTime\":100,\"mappingPoint\":{\"x\":303.0,\"y\":1814.0},\"multClickDegree\":0,\"point\":{\"x\":207.0,\"y\":1725.0},\"pressGunDegree\":5}}]}", ""));
        // Reuses lightHeavy unchanged, so this row carries the lx12 coordinates and key code "5".
        contents.add(new DefineContent(5L, 1, DbDefineConfigConsts.WZRY, "Three taps", "Three taps, the last one held 100 ms.", lightHeavy, ""));
        // Titles are written first, and contents only from this callback, so content rows never
        // exist without their titles from the same run.
        DBUtils.getInstance().insertOrReplace(titles, new IDBCallback() {
            @Override
            public void callback(boolean success, long id) {
                // If the titles fail, the contents are not written and the flag stays unset, so
                // the next construction starts again from the titles.
                if (success) {
                    // Nested so that the contents write starts only after the titles write
                    // succeeds.
                    DBUtils.getInstance().insertOrReplace(contents, new IDBCallback() {
                        @Override
                        public void callback(boolean success, long id) {
                            if (success) {
                                // Set only after both writes succeed, which makes the guard at the
                                // top of this method skip later runs.
                                SharePerfenceUtils.getInstance().putConfig(TAG + "define", true);
                            }
                        }
                    });
                }
            }
        });
    }
}
