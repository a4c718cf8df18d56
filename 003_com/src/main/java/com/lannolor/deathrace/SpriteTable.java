package com.lannolor.deathrace;

/**
 * Static sprite data kept as parallel arrays. An entry's index in SPRITES is its index in TABLE,
 * so adding or removing a name shifts every later index and must be mirrored in TABLE, MAX_SPRITES
 * and FLAGS.
 */
public final class SpriteTable
{
  /**
   * Count of SPRITES entries per name group, in array order: 2 "s_", 22 "m_", 128 "g_", and none
   * in the first and last slot. The counts must sum to SPRITES.length (152). A group starts at the
   * sum of the counts before it, so "g_" starts at 0 + 2 + 22 = 24.
   */
  public static int[] MAX_SPRITES = { 0, 2, 22, 128, 0 };
  /**
   * The size suffix of each name matches the width and height in TABLE at the same index. A
   * further trailing number, as in "_35x20_33", shows up as the third TABLE value.
   */
  public static String[] SPRITES = { "s_splash_216x288", "s_logo_210x174", "m_wrapico_50x50", "m_playbackground_320x67", "m_playbackgroundpressed_320x67", "m_playbutton_184x59", "m_playbuttonpressed_184x59", "m_wrapicons_26x26", "m_updateicon_50x50", "m_twittericon_50x50", "m_recommendicon_50x50", "m_profileicon_50x50", "m_playicon_50x50", "m_newsicon_50x50", "m_moregamesicon_50x50", "m_leaderboardsicon_50x50", "m_homeicon_50x50", "m_helpicon_50x50", "m_facebookicon_50x50", "m_billingicon_50x50", "m_slogo_59x36", "m_wrapscroll_13x20", "m_notice_19x19", "m_wrapscrollmiddle_13x23", "g_reg3road1_360x360", "g_reg2road1_360x360", "g_reg1road1_360x360", "g_tlo_240x432", "g_ikonyduze_61x61", "g_map_353x208", "g_reg3road7_270x270", "g_reg3road5_270x270", "g_reg3road3_270x270", "g_reg3road2_270x270", "g_reg2road7_270x270", "g_reg2road5_270x270", "g_reg2road3_270x270", "g_reg2road2_270x270", "g_reg1road7_270x270", "g_reg1road5_270x270", "g_reg1road3_270x270", "g_reg1road2_270x270", "g_okno_240x277", "g_ikonysrednie_44x44", "g_shadebig_180x220", "g_buggy4_41x41", "g_buggy3_41x41", "g_buggy2_41x41", "g_buggy1_41x41", "g_taxi4_41x40", "g_taxi3_41x40", "g_taxi2_41x40", "g_taxi1_41x40", "g_repair_96x94", "g_time_84x84", "g_car4_33x34", "g_car3_33x34", "g_car2_33x34", "g_car1_33x34", "g_machinegun_33x34", "g_achievements1_44x44", "g_achievements2_44x44", "g_skin3_190x72", "g_skin2_190x72", "g_skin1_190x72", "g_wspopup_190x72", "g_gun5promo_190x72", "g_gun4promo_190x72", "g_gun3promo_190x72", "g_gun2promo_190x72", "g_gun1promo_190x72", "g_bonus_65x61", "g_navis_240x48", "g_weapon_63x60", "g_shield_60x60", "g_dryground3_134x75", "g_barrelexploanim_36x42", "g_shopiconson_27x27", "g_shopiconsoff_27x27", "g_slow_53x54", "g_exlpo_28x26", "g_chestcrashanim_48x55", "g_sparks3_37x35", "g_startbox_123x63", "g_digitsbig_17x29", "g_touch_67x47", "g_pitstop_34x35", "g_tree3_68x77", "g_tree1_57x88", "g_powerup_25x25", "g_font_7x12", "g_ikony_34x35", "g_smoke1_26x26", "g_gunincinatorhit_15x15", "g_gunlaserhit_21x21", "g_tireanim_35x30", "g_ikonymini_28x28", "g_finishline_83x32", "g_plotek_85x31", "g_sandstone1_62x41", "g_picfx_35x35", "g_digits_11x17", "g_shade_24x32", "g_gunhitbig_19x19", "g_choinka1_38x50", "g_zaspa1_63x29", "g_rock3_55x31", "g_sumicons_12x15", "g_fontfr_7x12", "g_grassrandom1_69x23", "g_sandstone3_45x33", "g_fontit_7x12", "g_shopcarmark_15x15", "g_fontes_7x12", "g_fontde_7x12", "g_checkpointarrow_21x23", "g_gunshootlaser_15x9", "g_gunshootbig_15x9", "g_cactus1_26x35", "g_shopnr_11x9", "g_lights_19x23", "g_gunhitmedium_13x13", "g_chest2_28x30", "g_missedshotanim_13x12", "g_mapscore_13x15", "g_workshopbg_24x32", "g_shopiconbar_27x27", "g_stone3_35x20_33", "g_bush2_36x19", "g_turbo_13x13", "g_cactus3_25x27", "g_zaspa5_35x19", "g_starestrz_17x13", "g_bush3_27x24", "g_barrel_20x30", "g_titlebar_24x24", "g_mphlap_24x12", "g_chest1_25x23", "g_snowman_18x24", "g_tires_18x22_34", "g_mapicons_11x12", "g_active_17x22", "g_aframewings_11x29", "g_gunhitsmall_8x9", "g_infinity_23x11", "g_gunshoot1_9x9", "g_tokenbig_13x17", "g_pile_7x20", "g_settingsbar_16x4", "g_arrows_5x10", "g_tokensmall_9x11", "g_strz_11x1" };
  // Per sprite: width, height and the extra number from its name, or -1 if there is none
  public static int[][] TABLE = { { 216, 288, -1 }, { 210, 174, -1 }, { 50, 50, -1 }, { 320, 67, -1 }, { 320, 67, -1 }, { 184, 59, -1 }, { 184, 59, -1 }, { 26, 26, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 50, 50, -1 }, { 59, 36, -1 }, { 13, 20, -1 }, { 19, 19, -1 }, { 13, 23, -1 }, { 360, 360, -1 }, { 360, 360, -1 }, { 360, 360, -1 }, { 240, 432, -1 }, { 61, 61, -1 }, { 353, 208, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 270, 270, -1 }, { 240, 277, -1 }, { 44, 44, -1 }, { 180, 220, -1 }, { 41, 41, -1 }, { 41, 41, -1 }, { 41, 41, -1 }, { 41, 41, -1 }, { 41, 40, -1 }, { 41, 40, -1 }, { 41, 40, -1 }, { 41, 40, -1 }, { 96, 94, -1 }, { 84, 84, -1 }, { 33, 34, -1 }, { 33, 34, -1 }, { 33, 34, -1 }, { 33, 34, -1 }, { 33, 34, -1 }, { 44, 44, -1 }, { 44, 44, -1 }, { 190, 72, -1 }, { 190, 72, -1 }, { 190, 72, -1 }, { 190, 72, -1 }, { 190, 72, -1 }, { 190, 72, -1 }, { 190, 72, -1 }, { 190, 72, -1 }, { 190, 72, -1 }, { 65, 61, -1 }, { 240, 48, -1 }, { 63, 60, -1 }, { 60, 60, -1 }, { 134, 75, -1 }, { 36, 42, -1 }, { 27, 27, -1 }, { 27, 27, -1 }, { 53, 54, -1 }, { 28, 26, -1 }, { 48, 55, -1 }, { 37, 35, -1 }, { 123, 63, -1 }, { 17, 29, -1 }, { 67, 47, -1 }, { 34, 35, -1 }, { 68, 77, -1 }, { 57, 88, -1 }, { 25, 25, -1 }, { 7, 12, -1 }, { 34, 35, -1 }, { 26, 26, -1 }, { 15, 15, -1 }, { 21, 21, -1 }, { 35, 30, -1 }, { 28, 28, -1 }, { 83, 32, -1 }, { 85, 31, -1 }, { 62, 41, -1 }, { 35, 35, -1 }, { 11, 17, -1 }, { 24, 32, -1 }, { 19, 19, -1 }, { 38, 50, -1 }, { 63, 29, -1 }, { 55, 31, -1 }, { 12, 15, -1 }, { 7, 12, -1 }, { 69, 23, -1 }, { 45, 33, -1 }, { 7, 12, -1 }, { 15, 15, -1 }, { 7, 12, -1 }, { 7, 12, -1 }, { 21, 23, -1 }, { 15, 9, -1 }, { 15, 9, -1 }, { 26, 35, -1 }, { 11, 9, -1 }, { 19, 23, -1 }, { 13, 13, -1 }, { 28, 30, -1 }, { 13, 12, -1 }, { 13, 15, -1 }, { 24, 32, -1 }, { 27, 27, -1 }, { 35, 20, 33 }, { 36, 19, -1 }, { 13, 13, -1 }, { 25, 27, -1 }, { 35, 19, -1 }, { 17, 13, -1 }, { 27, 24, -1 }, { 20, 30, -1 }, { 24, 24, -1 }, { 24, 12, -1 }, { 25, 23, -1 }, { 18, 24, -1 }, { 18, 22, 34 }, { 11, 12, -1 }, { 17, 22, -1 }, { 11, 29, -1 }, { 8, 9, -1 }, { 23, 11, -1 }, { 9, 9, -1 }, { 13, 17, -1 }, { 7, 20, -1 }, { 16, 4, -1 }, { 5, 10, -1 }, { 9, 11, -1 }, { 11, 1, -1 } };
  /**
   * Indexed by that extra TABLE number and giving the sprite that carries it: FLAGS[33] = 127 and
   * FLAGS[34] = 139, whose TABLE rows end in 33 and 34. Every other slot is -1. A sprite with an
   * extra number above 34 needs this array lengthened.
   */
  public static int[] FLAGS = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 127, 139 };

  /**
   * Only static data, so no instances.
   */
  private SpriteTable()
  {
  }
}
