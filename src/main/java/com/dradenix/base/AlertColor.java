/*
 * Holds sixteen icon slots per alert colour in a fixed order, in two parallel sets of constants.
 * The first five constants carry drawable names as Strings, and the five _ICON constants carry
 * R.drawable ints. Java picks the constructor by argument type. A String constant fills only name
 * and the m* String fields, leaving nameString null and every *Id field 0. An _ICON constant fills
 * only nameString and the *Id fields, leaving name and the String fields null. Callers must read
 * the field set that matches the constant they hold.
 */
package com.dradenix.base;

/**
 * 预警颜色 及对应icon
 *
 */
public enum AlertColor {

    // 预警icon资源名
    BLUE("蓝色", "dw_1_1", "dw_2_1", "dw_3_1", "dw_4_1", "dw_5_1", "dw_6_1", "dw_7_1", "dw_8_3", "dw_9_1", "dw_10_2", "dw_11_1", "dw_12_2", "dw_13_2", "dw_14_2", "dw_15_1", "dw_18_1"),
    /**
     * Values repeat across colours, as "dw_8_3" does for BLUE, YELLOW and ORANGE, so a drawable
     * name cannot be mapped back to a single colour.
     */
    YELLOW("黄色", "dw_1_2", "dw_2_2", "dw_3_2", "dw_4_2", "dw_5_2", "dw_6_2", "dw_7_2", "dw_8_3", "dw_9_2", "dw_10_2", "dw_11_2", "dw_12_2", "dw_13_2", "dw_14_2", "dw_15_2", "dw_18_2"),
    ORANGE("橙色", "dw_1_3", "dw_2_3", "dw_3_3", "dw_4_3", "dw_5_3", "dw_6_3", "dw_7_3", "dw_8_3", "dw_9_3", "dw_10_3", "dw_11_3", "dw_12_3", "dw_13_3", "dw_14_3", "dw_15_3", "dw_18_2"),
    RED("红色", "dw_1_4", "dw_2_4", "dw_3_4", "dw_4_4", "dw_5_4", "dw_6_4", "dw_7_4", "dw_8_4", "dw_9_4", "dw_10_4", "dw_11_3", "dw_12_4", "dw_13_4", "dw_14_4", "dw_15_4", "dw_18_2"),
    /**
     * WHITE differs from RED only in its first slot ("dw_1_5" against "dw_1_4"); every later slot
     * reuses RED's names.
     */
    WHITE("白色", "dw_1_5", "dw_2_4", "dw_3_4", "dw_4_4", "dw_5_4", "dw_6_4", "dw_7_4", "dw_8_4", "dw_9_4", "dw_10_4", "dw_11_3", "dw_12_4", "dw_13_4", "dw_14_4", "dw_15_4", "dw_18_2"),
    // 预警icon资源id
    BLUE_ICON("蓝色", R.drawable.dw_1_1, R.drawable.dw_2_1, R.drawable.dw_3_1, R.drawable.dw_4_1, R.drawable.dw_5_1, R.drawable.dw_6_1, R.drawable.dw_7_1, R.drawable.dw_8_3, R.drawable.dw_9_1, R.drawable.dw_10_2, R.drawable.dw_11_1, R.drawable.dw_12_2, R.drawable.dw_13_2, R.drawable.dw_14_2, R.drawable.dw_15_1, R.drawable.dw_18_1),
    /**
     * The _ICON constants repeat the colour words of the String set, so BLUE.name and
     * BLUE_ICON.nameString both hold 蓝色 and can be used to pair the two sets.
     */
    YELLOW_ICON("黄色", R.drawable.dw_1_2, R.drawable.dw_2_2, R.drawable.dw_3_2, R.drawable.dw_4_2, R.drawable.dw_5_2, R.drawable.dw_6_2, R.drawable.dw_7_2, R.drawable.dw_8_3, R.drawable.dw_9_2, R.drawable.dw_10_2, R.drawable.dw_11_2, R.drawable.dw_12_2, R.drawable.dw_13_2, R.drawable.dw_14_2, R.drawable.dw_15_2, R.drawable.dw_18_2),
    ORANGE_ICON("橙色", R.drawable.dw_1_3, R.drawable.dw_2_3, R.drawable.dw_3_3, R.drawable.dw_4_3, R.drawable.dw_5_3, R.drawable.dw_6_3, R.drawable.dw_7_3, R.drawable.dw_8_3, R.drawable.dw_9_3, R.drawable.dw_10_3, R.drawable.dw_11_3, R.drawable.dw_12_3, R.drawable.dw_13_3, R.drawable.dw_14_3, R.drawable.dw_15_3, R.drawable.dw_18_2),
    RED_ICON("红色", R.drawable.dw_1_4, R.drawable.dw_2_4, R.drawable.dw_3_4, R.drawable.dw_4_4, R.drawable.dw_5_4, R.drawable.dw_6_4, R.drawable.dw_7_4, R.drawable.dw_8_4, R.drawable.dw_9_4, R.drawable.dw_10_4, R.drawable.alertdef_na, R.drawable.dw_12_4, R.drawable.dw_13_4, R.drawable.dw_14_4, R.drawable.dw_15_4, R.drawable.dw_18_2),
    WHITE_ICON("白色", R.drawable.dw_1_5, R.drawable.dw_2_4, R.drawable.dw_3_4, R.drawable.dw_4_4, R.drawable.dw_5_4, R.drawable.dw_6_4, R.drawable.dw_7_4, R.drawable.dw_8_4, R.drawable.dw_9_4, R.drawable.dw_10_4, R.drawable.dw_11_3, R.drawable.dw_12_4, R.drawable.dw_13_4, R.drawable.dw_14_4, R.drawable.dw_15_4, R.drawable.dw_18_2);

    /**
     * This field is declared on the enum itself and is separate from Enum.name(): BLUE.name is 蓝色,
     * while BLUE.name() returns "BLUE". It is null on the _ICON constants.
     */
    public String name;

    /**
     * Sixteen drawable names in constructor order. Only the String constructor assigns them, so
     * they are null on the _ICON constants.
     */
    public String mTaiFeng;
    public String mBaoYu;
    public String mBaoXue;
    public String mHanChao;
    public String mDaFeng;
    public String mShaChenBao;
    public String mGaoWen;
    public String mGanHan;
    public String mLeiDian;
    public String mBinBao;
    public String mShuangDong;
    public String mDaWu;
    public String mMai;
    public String mDaoLuJieBin;
    public String mShenLinHuoXian;
    public String mChiXuDiWen;

    /**
     * Colour word for the _ICON constants; it is null on the first five, since only the int
     * constructor sets it.
     */
    public String nameString;

    /**
     * R.drawable values in the same slot order as the String fields; they are 0 on the first five
     * constants. The last slot holds a dw_18 drawable.
     */
    public int mTaiFengId;
    public int mBaoYuId;
    public int mBaoXueId;
    public int mHanChaoId;
    public int mDaFengId;
    public int mShaChenBaoId;
    public int mGaoWenId;
    public int mGanHanId;
    public int mLeiDianId;
    public int mBinBaoId;
    public int mShuangDongId;
    public int mDaWuId;
    public int mMaiId;
    public int mDaoLuJieBinId;
    public int mShenLinHuoXianId;
    public int mChiXuDiWenId;

    /**
     * Assigns each argument by position to the field with the same stem. Inserting or reordering a
     * slot therefore means editing every String constant in step.
     */
    AlertColor(String name, String TaiFeng, String BaoYu, String BaoXue, String HanChao, String DaFeng, String ShaChenBao, String GaoWen, String GanHan, String LeiDian, String BinBao, String ShuangDong, String DaWu, String Mai, String DaoLuJieBin, String ShenLinHuoXian, String ChiXuDiWen) {
        this.name = name;
        this.mTaiFeng = TaiFeng;
        this.mBaoYu = BaoYu;
        this.mBaoXue = BaoXue;
        this.mHanChao = HanChao;
        this.mDaFeng = DaFeng;
        this.mShaChenBao = ShaChenBao;
        this.mGaoWen = GaoWen;
        this.mGanHan = GanHan;
        this.mLeiDian = LeiDian;
        this.mBinBao = BinBao;
        this.mShuangDong = ShuangDong;
        this.mDaWu = DaWu;
        this.mMai = Mai;
        this.mDaoLuJieBin = DaoLuJieBin;
        this.mShenLinHuoXian = ShenLinHuoXian;
        this.mChiXuDiWen = ChiXuDiWen;

    }

    /**
     * Uses the same slot order as the String constructor: for example, the first argument is
     * R.drawable.dw_1_1 for BLUE_ICON, beside "dw_1_1" for BLUE. Moving or adding a slot here
     * needs the same change in the other constructor and in every constant.
     */
    AlertColor(String name, int TaiFengId, int BaoYuId, int BaoXueId, int HanChaoId, int DaFengId, int ShaChenBaoId, int GaoWenId, int GanHanId, int LeiDianId, int BinBaoId, int ShuangDongId, int DaWuId, int MaiId, int DaoLuJieBinId, int ShenLinHuoXianId, int ChiXuDiWenId) {
        this.nameString = name;
        this.mTaiFengId = TaiFengId;
        this.mBaoYuId = BaoYuId;
        this.mBaoXueId = BaoXueId;
        this.mHanChaoId = HanChaoId;
        this.mDaFengId = DaFengId;
        this.mShaChenBaoId = ShaChenBaoId;
        this.mGaoWenId = GaoWenId;
        this.mGanHanId = GanHanId;
        this.mLeiDianId = LeiDianId;
        this.mBinBaoId = BinBaoId;
        this.mShuangDongId = ShuangDongId;
        this.mDaWuId = DaWuId;
        this.mMaiId = MaiId;
        this.mDaoLuJieBinId = DaoLuJieBinId;
        this.mShenLinHuoXianId = ShenLinHuoXianId;
        this.mChiXuDiWenId = ChiXuDiWenId;

    }
}
