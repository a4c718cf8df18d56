package com.lannolor.deathrace;

/**
 * Static sprite tables. spriteSizes[i] is the width and height of spriteNames[i], repeating the
 * WxH suffix of the name. Both arrays must keep the same length and order, so add a sprite by
 * appending to both at the same position.
 */
public final class SpriteTable
{
	public static int[] stateCodes;

	public static String[] spriteNames;

	public static int[][] spriteSizes;

	/**
	 * A shared zero-length array.
	 */
	public static int[] emptyInts;

	/**
	 * Runs once, when the class is first used.
	 */
	static
	{
		SpriteTable.stateCodes = new int[] { 0, 2, 17, 131, 0 };
		// Several names have equal sizes, such as the 7×12 font sheets, but each still needs its
		// own row in spriteSizes.
		SpriteTable.spriteNames = new String[] { "s_splash_360x528", "s_logo_311x257", "m_wrapicons_40x40", "m_updateicon_75x75", "m_twittericon_75x75", "m_recommendicon_75x75", "m_profileicon_75x75", "m_playicon_75x75", "m_newsicon_75x75", "m_moregamesicon_75x75", "m_leaderboardsicon_75x75", "m_homeicon_75x75", "m_helpicon_75x75", "m_facebookicon_75x75", "m_billingicon_75x75", "m_slogo_95x57", "m_wrapscroll_22x32", "m_notice_29x29", "m_wrapscrollmiddle_22x32", "g_reg3road1_540x540", "g_reg2road1_540x540", "g_reg1road1_540x540", "g_repair_152x152", "g_tlo_360x640", "g_ikonyduze_92x92", "g_reg3road7_405x405", "g_reg3road5_405x405", "g_reg3road3_405x405", "g_reg3road2_405x405", "g_reg2road7_405x405", "g_reg2road5_405x405", "g_reg2road3_405x405", "g_reg2road2_405x405", "g_reg1road7_405x405", "g_reg1road5_405x405", "g_reg1road3_405x405", "g_reg1road2_405x405", "g_time_116x116", "g_trass3_400x400", "g_trass2_400x400", "g_trass1_400x400", "g_okno_360x414", "g_map_443x253", "g_bonus_116x116", "g_ikonysrednie_68x68", "g_weapon_100x106", "g_shield_95x95", "g_exlpo_80x80", "g_weaponturbo_103x103", "g_taxi4_63x63", "g_taxi3_63x63", "g_taxi2_63x63", "g_taxi1_63x63", "g_buggy4_62x62", "g_buggy3_62x62", "g_buggy2_62x62", "g_buggy1_62x62", "g_chestcrashanim_113x74", "g_car4_54x54", "g_car3_54x54", "g_car2_54x54", "g_car1_54x54", "g_machinegun_54x54", "g_barrelexploanim_56x75", "g_slow_100x100", "g_navis_360x128", "g_achievements1_68x68", "g_shadebig_180x220", "g_achievements2_68x68", "g_pitstop_50x49", "g_wspopup_290x110", "g_gun5promo_290x110", "g_gun4promo_290x110", "g_gun3promo_290x110", "g_gun2promo_290x110", "g_gun1promo_290x110", "g_skin3_286x110", "g_skin2_286x110", "g_skin1_286x110", "g_sparks3_70x55", "g_picfx_55x55", "g_dryground3_202x114", "g_startbox_205x110", "g_shopiconson_41x41", "g_shopiconsoff_41x41", "g_gunincinatorhit_32x31", "g_powerup3th_54x54", "g_powerup_40x40", "g_tree3_102x119", "g_digitsbig_24x37", "g_tree1_86x133", "g_gunlaserhit_35x35", "g_smoke1_40x38", "g_aframe_110x80", "g_ikony_44x46", "g_tireanim_54x47", "g_ikonymini_43x43", "g_plotek_143x49", "g_finishline_133x48", "g_sandstone1_95x65", "g_gunshootbig_30x21", "g_shade_36x50", "g_gunhitbig_26x29", "g_font_7x12", "g_choinka1_59x77", "g_sumicons_22x22", "g_zaspa1_95x44", "g_rock3_80x50", "g_grassrandom1_105x38", "g_sandstone3_75x52", "g_digits_13x20", "g_chest2_54x53", "g_cactus1_46x62", "g_shopcarmark_24x23", "g_gunshoot1_26x26", "g_gunshootlaser_23x19", "g_lights_37x34", "g_checkpointarrow_33x38", "g_shopnr_17x16", "g_missedshotanim_20x17", "g_mapscore_23x22", "g_cactus3_43x45", "g_chest1_46x41", "g_workshopbg_36x50", "g_shopiconbar_41x41", "g_zaspa5_54x30", "g_barrel_33x49", "g_gunhitmedium_20x20", "g_fontfr_7x12", "g_bush3_42x37", "g_titlebar_39x39", "g_tires_37x40", "g_bush2_53x27", "g_stone3_50x28", "g_turbo_18x18", "g_mphlap_36x17", "g_fontit_7x12", "g_fontes_7x12", "g_fontde_7x12", "g_snowman_27x37", "g_gunhitsmall_15x16", "g_active_24x31", "g_mapicons_14x15", "g_tokenbig_19x26", "g_infinity_25x18", "g_settingsbar_24x9", "g_pile_11x31", "g_tokensmall_14x20", "g_arrows_8x17", "g_strz_11x1" };
		SpriteTable.spriteSizes = new int[][] { { 360, 528 }, { 311, 257 }, { 40, 40 }, { 75, 75 }, { 75, 75 }, { 75, 75 }, { 75, 75 }, { 75, 75 }, { 75, 75 }, { 75, 75 }, { 75, 75 }, { 75, 75 }, { 75, 75 }, { 75, 75 }, { 75, 75 }, { 95, 57 }, { 22, 32 }, { 29, 29 }, { 22, 32 }, { 540, 540 }, { 540, 540 }, { 540, 540 }, { 152, 152 }, { 360, 640 }, { 92, 92 }, { 405, 405 }, { 405, 405 }, { 405, 405 }, { 405, 405 }, { 405, 405 }, { 405, 405 }, { 405, 405 }, { 405, 405 }, { 405, 405 }, { 405, 405 }, { 405, 405 }, { 405, 405 }, { 116, 116 }, { 400, 400 }, { 400, 400 }, { 400, 400 }, { 360, 414 }, { 443, 253 }, { 116, 116 }, { 68, 68 }, { 100, 106 }, { 95, 95 }, { 80, 80 }, { 103, 103 }, { 63, 63 }, { 63, 63 }, { 63, 63 }, { 63, 63 }, { 62, 62 }, { 62, 62 }, { 62, 62 }, { 62, 62 }, { 113, 74 }, { 54, 54 }, { 54, 54 }, { 54, 54 }, { 54, 54 }, { 54, 54 }, { 56, 75 }, { 100, 100 }, { 360, 128 }, { 68, 68 }, { 180, 220 }, { 68, 68 }, { 50, 49 }, { 290, 110 }, { 290, 110 }, { 290, 110 }, { 290, 110 }, { 290, 110 }, { 290, 110 }, { 286, 110 }, { 286, 110 }, { 286, 110 }, { 70, 55 }, { 55, 55 }, { 202, 114 }, { 205, 110 }, { 41, 41 }, { 41, 41 }, { 32, 31 }, { 54, 54 }, { 40, 40 }, { 102, 119 }, { 24, 37 }, { 86, 133 }, { 35, 35 }, { 40, 38 }, { 110, 80 }, { 44, 46 }, { 54, 47 }, { 43, 43 }, { 143, 49 }, { 133, 48 }, { 95, 65 }, { 30, 21 }, { 36, 50 }, { 26, 29 }, { 7, 12 }, { 59, 77 }, { 22, 22 }, { 95, 44 }, { 80, 50 }, { 105, 38 }, { 75, 52 }, { 13, 20 }, { 54, 53 }, { 46, 62 }, { 24, 23 }, { 26, 26 }, { 23, 19 }, { 37, 34 }, { 33, 38 }, { 17, 16 }, { 20, 17 }, { 23, 22 }, { 43, 45 }, { 46, 41 }, { 36, 50 }, { 41, 41 }, { 54, 30 }, { 33, 49 }, { 20, 20 }, { 7, 12 }, { 42, 37 }, { 39, 39 }, { 37, 40 }, { 53, 27 }, { 50, 28 }, { 18, 18 }, { 36, 17 }, { 7, 12 }, { 7, 12 }, { 7, 12 }, { 27, 37 }, { 15, 16 }, { 24, 31 }, { 14, 15 }, { 19, 26 }, { 25, 18 }, { 24, 9 }, { 11, 31 }, { 14, 20 }, { 8, 17 }, { 11, 1 } };
		SpriteTable.emptyInts = new int[0];
	}

	/**
	 * Holds only static data and cannot be instantiated.
	 */
	private SpriteTable() {}
}
