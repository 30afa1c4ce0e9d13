package com.transsion.onekeytransfer;

/**
 * Resource IDs for drawables, in the 0x7f07 block: package 0x7f, drawable type 0x07, then the
 * entry index. As with dimensions, the index follows alphabetical order, so app entries such as
 * aac_bg can come before library abc_ entries. aac_bg gets index 0 and pushes every abc_ drawable
 * up by one.
 */
public final class R$drawable {
    /**
     * aac_bg sorts before abc_ because "aa" precedes "ab"; removing or renaming it would shift
     * every later drawable ID down by one.
     */
    public static final int aac_bg = 0x7f070000;
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070001;
    public static final int abc_action_bar_item_background_material = 0x7f070002;
    public static final int abc_btn_borderless_material = 0x7f070003;
    public static final int abc_btn_check_material = 0x7f070004;
    /**
     * Names ending in a number, such as _000 and _015, are separate image resources, each with its
     * own ID. Lookup is by exact name, never by numeric suffix.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f070005;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f070006;
    public static final int abc_btn_colored_material = 0x7f070007;
    public static final int abc_btn_default_mtrl_shape = 0x7f070008;
    public static final int abc_btn_radio_material = 0x7f070009;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f07000a;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f07000b;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 0x7f07000c;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 0x7f07000d;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f07000e;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f07000f;
    public static final int abc_cab_background_internal_bg = 0x7f070010;
    public static final int abc_cab_background_top_material = 0x7f070011;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f070012;
    public static final int abc_control_background_material = 0x7f070013;
    public static final int abc_dialog_material_background_dark = 0x7f070014;
    public static final int abc_dialog_material_background_light = 0x7f070015;
    public static final int abc_edit_text_material = 0x7f070016;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 0x7f070017;
    public static final int abc_ic_clear_mtrl_alpha = 0x7f070018;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f070019;
    public static final int abc_ic_go_search_api_mtrl_alpha = 0x7f07001a;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f07001b;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f07001c;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 0x7f07001d;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f07001e;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f07001f;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070020;
    public static final int abc_ic_search_api_mtrl_alpha = 0x7f070021;
    public static final int abc_ic_star_black_16dp = 0x7f070022;
    public static final int abc_ic_star_black_36dp = 0x7f070023;
    public static final int abc_ic_star_half_black_16dp = 0x7f070024;
    public static final int abc_ic_star_half_black_36dp = 0x7f070025;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 0x7f070026;
    public static final int abc_item_background_holo_dark = 0x7f070027;
    public static final int abc_item_background_holo_light = 0x7f070028;
    public static final int abc_list_divider_mtrl_alpha = 0x7f070029;
    public static final int abc_list_focused_holo = 0x7f07002a;
    public static final int abc_list_longpressed_holo = 0x7f07002b;
    public static final int abc_list_pressed_holo_dark = 0x7f07002c;
    public static final int abc_list_pressed_holo_light = 0x7f07002d;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f07002e;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f07002f;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f070030;
    public static final int abc_list_selector_disabled_holo_light = 0x7f070031;
    public static final int abc_list_selector_holo_dark = 0x7f070032;
    public static final int abc_list_selector_holo_light = 0x7f070033;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070034;
    public static final int abc_popup_background_mtrl_mult = 0x7f070035;
    public static final int abc_ratingbar_full_material = 0x7f070036;
    public static final int abc_ratingbar_indicator_material = 0x7f070037;
    public static final int abc_ratingbar_small_material = 0x7f070038;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f070039;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003a;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003b;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003c;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003d;
    public static final int abc_seekbar_thumb_material = 0x7f07003e;
    public static final int abc_seekbar_track_material = 0x7f07003f;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f070040;
    public static final int abc_spinner_textfield_background_material = 0x7f070041;
    public static final int abc_switch_thumb_material = 0x7f070042;
    public static final int abc_switch_track_mtrl_alpha = 0x7f070043;
    public static final int abc_tab_indicator_material = 0x7f070044;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f070045;
    public static final int abc_text_cursor_material = 0x7f070046;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f070047;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f070048;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070049;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f07004a;
    public static final int abc_textfield_search_material = 0x7f07004b;
    /**
     * The app's drawables resume at index 0x4c after the library block that ends at 0x4b. Names
     * like ape_bg, oog_bg, mp3_bg and wma_bg differ only in prefix, so choosing one from a file
     * extension must match these exact names.
     */
    public static final int ape_bg = 0x7f07004c;
    public static final int btn_bg = 0x7f07004d;
    public static final int btn_manager_bg = 0x7f07004e;
    public static final int checkbox_bg = 0x7f07004f;
    public static final int checkbox_grid = 0x7f070050;
    public static final int checkbox_list = 0x7f070051;
    public static final int data_select_bg = 0x7f070052;
    public static final int data_selected_bg = 0x7f070053;
    public static final int dialog_bg = 0x7f070054;
    /**
     * dialog_canale_btn_bg and rectancle are referenced by these exact spellings. Renaming the
     * file alone, without updating the code, leaves a reference that no longer resolves.
     */
    public static final int dialog_canale_btn_bg = 0x7f070055;
    public static final int dialog_scan_bg = 0x7f070056;
    public static final int documents_doc_bg = 0x7f070057;
    public static final int documents_others_bg = 0x7f070058;
    public static final int documents_pdf_bg = 0x7f070059;
    public static final int documents_ppt_bg = 0x7f07005a;
    public static final int documents_rar_bg = 0x7f07005b;
    public static final int documents_txt_bg = 0x7f07005c;
    public static final int documents_xls_bg = 0x7f07005d;
    public static final int feature_bg = 0x7f07005e;
    public static final int item_transfer_bg = 0x7f07005f;
    public static final int loading_page = 0x7f070060;
    public static final int mp3_bg = 0x7f070061;
    public static final int music_bg = 0x7f070062;
    public static final int notification_template_icon_bg = 0x7f070063;
    public static final int oog_bg = 0x7f070064;
    public static final int other_mp3_bg = 0x7f070065;
    public static final int progress_loading = 0x7f070066;
    public static final int progressbar_horization_style = 0x7f070067;
    public static final int progressbar_scan_bar = 0x7f070068;
    public static final int progressbar_small = 0x7f070069;
    /**
     * recive_waiting_img_big and recive_waiting_img_normal are separate drawables with their own
     * IDs; code chooses between them by name.
     */
    public static final int recive_waiting_img_big = 0x7f07006a;
    public static final int recive_waiting_img_normal = 0x7f07006b;
    public static final int rectancle = 0x7f07006c;
    public static final int ripple_bg = 0x7f07006d;
    public static final int rounded_corner = 0x7f07006e;
    public static final int wav_bg = 0x7f07006f;
    /**
     * Last entry, at index 0x70: 113 drawables, from 0x00 through 0x70.
     */
    public static final int wma_bg = 0x7f070070;
}
