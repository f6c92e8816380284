/*
 * Copies the "control" object of a server-sent JSON text into the app's persistent settings, one
 * field at a time. The single static method parses the text and visits a fixed list of field
 * names. For each field it finds, it writes the value under a setting name, turning integers into
 * decimal text first. Setting names and values both pass through Codec.encode, so any reader must
 * look them up with the same encoding. The is_first_time flag decides whether fields missing from
 * the JSON clear older stored values or leave them alone. The boolean result tells the caller
 * whether the whole block was processed without a JSON error.
 */
package com.bririlix.tv.common;

import android.content.Context;

import com.bririlix.tv.Config;
import com.bririlix.tv.util.Logger;
import com.bririlix.tv.util.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields; all state lives in the SettingsStore taken from the supplied context, so
 * repeated calls build on what earlier calls stored.
 */
class ControlSettingsParser {

    /**
     * Returns true only after every listed field has been visited without a JSONException. It
     * returns false for null or short input, text that is not a JSON object, a missing or
     * non-object "control" member, or a field its getter cannot convert. Writes happen as fields
     * are visited, so a failure partway through keeps the settings calls already made. Exceptions
     * other than JSONException are not caught and reach the caller.
     */
    static boolean saveControlJson(Context context, String object_json, boolean is_first_time) {
        SettingsStore settings = SettingsStore.getInstance(context);

        // Logs the full incoming text at debug level before any check, so a null argument shows up
        // as "text=null" and every response body reaches the log.
        Logger.debug("AAA", "text=" + object_json);

        // Stays false unless the try block runs to its end; input rejected by the length check
        // below never enters the try and returns this initial value.
        boolean ret = false;
        // Three characters is the smallest accepted length. "{}" has two characters and is
        // rejected without parsing, so the store is not touched. "{ }" passes this check but then
        // fails at the "control" lookup and also yields false.
        if (object_json != null && object_json.length() >= 3) {
            try {
                // Throws JSONException for text that is not a JSON object, for example an array
                // such as "[1,2]". The catch below turns that into a false result before anything
                // is written.
                JSONObject jObj = new JSONObject(object_json);

                // Only the nested "control" object is read, and any other top-level members are
                // ignored. A missing "control" key, or one holding a non-object value, throws here
                // before any setting is touched.
                jObj = jObj.getJSONObject("control");

                // Scratch variables shared by all blocks: tmp_str holds fields read with
                // getString, and tmp_int holds fields read with getInt. Each block assigns its
                // variable before using it, so no value carries over from one field to the next.
                String tmp_str;
                int tmp_int;

                // The three link fields follow their own rule. If the field is absent nothing
                // happens, even on a later run, so a previously stored link survives a response
                // that omits it.
                if (jObj.has("new_message_link")) {
                    tmp_str = jObj.getString("new_message_link");
                    if (tmp_str.equals("http://tvapp.example/remote/tv/push_google.txt") == true) {
                        if (is_first_time == false) {
                            settings.remove(Codec.encode("NewMessageLink"));
                        }
                    } else {
                        // The stored value goes through Codec.encode as well as the setting name,
                        // so code that reads NewMessageLink gets back the encoded form and must
                        // convert it with the matching routine.
                        settings.putString(Codec.encode("NewMessageLink"),
                                Codec.encode(tmp_str));
                    }
                }

                // Same link rule as the block above, checked against a different fixed URL. An
                // equal value clears the stored setting (or is skipped on the first run), and a
                // different value is stored.
                if (jObj.has("app_direct_download_link")) {
                    tmp_str = jObj.getString("app_direct_download_link");
                    if (tmp_str.equals("http://tvapp.example/download/") == true) {
                        if (is_first_time == false) {
                            settings.remove(Codec.encode("NewAppDirectDownloadLink"));
                        }
                    } else {
                        settings.putString(Codec.encode("NewAppDirectDownloadLink"),
                                Codec.encode(tmp_str));
                    }
                }

                // Here the comparison value comes from Config.settingsUrl instead of a literal.
                // Changing that config value changes which incoming link is treated as the one to
                // clear rather than store.
                if (jObj.has("new_update_link")) {
                    tmp_str = jObj.getString("new_update_link");
                    if (tmp_str.equals(Config.settingsUrl) == true) {
                        if (is_first_time == false) {
                            settings.remove(Codec.encode("NewUpdateLink"));
                        }
                    } else {
                        settings.putString(Codec.encode("NewUpdateLink"),
                                Codec.encode(tmp_str));
                    }
                }

                // From here on, every field uses the usual rule: present means store, absent means
                // remove unless this is the first run. On the first run an absent field keeps any
                // existing value, so a stale value can only be cleared by a later call with
                // is_first_time false.
                if (jObj.has("send_stat")) {
                    // getInt accepts a JSON number or a numeric string and throws JSONException
                    // for anything else. A value like "yes" ends the method with false, and the
                    // fields after this one are not processed. Both 5 and "5" are stored as the
                    // text "5".
                    tmp_int = jObj.getInt("send_stat");
                    // Concatenating with "" turns the int into decimal text, so even numeric flags
                    // are stored as strings. Readers must parse them back, for example "0" into 0.
                    settings.putString(Codec.encode("SendStat"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("SendStat"));
                    }
                }

                // The JSON name dialog_ads maps to the setting name DialogAds only through these
                // paired literals. Renaming either side without the other breaks the link between
                // server and readers.
                if (jObj.has("dialog_ads")) {
                    tmp_int = jObj.getInt("dialog_ads");
                    settings.putString(Codec.encode("DialogAds"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("DialogAds"));
                    }
                }

                // On a later run that leaves this field out, QualityDialogAds is removed. Readers
                // must therefore handle a missing setting as well as any stored number.
                if (jObj.has("quality_dialog_ads")) {
                    tmp_int = jObj.getInt("quality_dialog_ads");
                    settings.putString(Codec.encode("QualityDialogAds"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("QualityDialogAds"));
                    }
                }

                // The setting name adds a word the JSON name lacks (FetchSettingInStartApp).
                // Search by the setting name when tracing readers of this flag.
                if (jObj.has("fetch_setting_start_app")) {
                    tmp_int = jObj.getInt("fetch_setting_start_app");
                    settings.putString(Codec.encode("FetchSettingInStartApp"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("FetchSettingInStartApp"));
                    }
                }

                // No range check is made, so zero or negative values are stored as they are; for
                // example -1 becomes "-1". Any validation has to happen where the setting is read.
                if (jObj.has("app_publish_version")) {
                    tmp_int = jObj.getInt("app_publish_version");
                    settings.putString(Codec.encode("AppPublishVersion"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AppPublishVersion"));
                    }
                }

                // Independent of the other display flags: supplying only this one on a later run
                // still removes each other field absent from that response.
                if (jObj.has("show_epg_anyway")) {
                    tmp_int = jObj.getInt("show_epg_anyway");
                    settings.putString(Codec.encode("ShowEPGAnyway"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ShowEPGAnyway"));
                    }
                }

                // A count read with getInt. A fractional JSON number such as 2.9 is truncated to 2
                // by the library before it is stored.
                if (jObj.has("native_ads_count")) {
                    tmp_int = jObj.getInt("native_ads_count");
                    settings.putString(Codec.encode("NativeAdsCount"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("NativeAdsCount"));
                    }
                }

                // The JSON name uses "ads" but the setting name is singular (NativeAdNoFill). Use
                // the exact setting name when reading it back.
                if (jObj.has("native_ads_no_fill")) {
                    tmp_int = jObj.getInt("native_ads_no_fill");
                    settings.putString(Codec.encode("NativeAdNoFill"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("NativeAdNoFill"));
                    }
                }

                // Like the neighbouring native-ad fields, it is stored only when present; on a
                // later run, absence deletes the stored value rather than resetting it to a
                // default.
                if (jObj.has("native_ads_magnet")) {
                    tmp_int = jObj.getInt("native_ads_magnet");
                    settings.putString(Codec.encode("NativeAdMagnet"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("NativeAdMagnet"));
                    }
                }

                if (jObj.has("native_ads_tapsell")) {
                    tmp_int = jObj.getInt("native_ads_tapsell");
                    settings.putString(Codec.encode("NativeAdTapsell"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("NativeAdTapsell"));
                    }
                }

                // The flag is stored as decimal text; with a value of 1 the setting holds the
                // encoded form of "1".
                if (jObj.has("main_page_banner")) {
                    tmp_int = jObj.getInt("main_page_banner");
                    settings.putString(Codec.encode("MainPageBanner"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("MainPageBanner"));
                    }
                }

                // Stored with no unit conversion, so an incoming 30 stays "30". Whatever unit the
                // server means must be applied by the code that reads AdsRotatePeriod.
                if (jObj.has("ads_rotate_period")) {
                    tmp_int = jObj.getInt("ads_rotate_period");
                    settings.putString(Codec.encode("AdsRotatePeriod"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdsRotatePeriod"));
                    }
                }


                // Each provider control value in this run is a separate integer setting. Nothing
                // here checks that they agree with each other or add up to any total.
                if (jObj.has("adad_control")) {
                    tmp_int = jObj.getInt("adad_control");
                    settings.putString(Codec.encode("AdadControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdadControl"));
                    }
                }

                // The setting name spells the provider with different capitals from the JSON key
                // (ClickYabControl). Lookups depend on exact case.
                if (jObj.has("clickyab_control")) {
                    tmp_int = jObj.getInt("clickyab_control");
                    settings.putString(Codec.encode("ClickYabControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ClickYabControl"));
                    }
                }

                if (jObj.has("magnet_control")) {
                    tmp_int = jObj.getInt("magnet_control");
                    settings.putString(Codec.encode("MagnetControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("MagnetControl"));
                    }
                }

                // The numbered control fields are independent settings. A later response that
                // carries only the first one removes the second and third from the store.
                if (jObj.has("magnet_control1")) {
                    tmp_int = jObj.getInt("magnet_control1");
                    settings.putString(Codec.encode("MagnetControl1"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("MagnetControl1"));
                    }
                }

                if (jObj.has("magnet_control2")) {
                    tmp_int = jObj.getInt("magnet_control2");
                    settings.putString(Codec.encode("MagnetControl2"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("MagnetControl2"));
                    }
                }

                if (jObj.has("magnet_control3")) {
                    tmp_int = jObj.getInt("magnet_control3");
                    settings.putString(Codec.encode("MagnetControl3"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("MagnetControl3"));
                    }
                }

                // Banner ids are read with getString, so a numeric JSON value such as 123 is
                // stored as the text "123" instead of failing. In these string fields only a
                // missing value can fail, which the has check rules out.
                if (jObj.has("magnet_native_banner_id1")) {
                    tmp_str = jObj.getString("magnet_native_banner_id1");
                    settings.putString(Codec.encode("Magnet_Native_Banner_ID1"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("Magnet_Native_Banner_ID1"));
                    }
                }


                // Second numbered banner id, with the same string handling; it is removed on a
                // later run when absent, even if the first id is still present.
                if (jObj.has("magnet_native_banner_id2")) {
                    tmp_str = jObj.getString("magnet_native_banner_id2");
                    settings.putString(Codec.encode("Magnet_Native_Banner_ID2"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("Magnet_Native_Banner_ID2"));
                    }
                }

                // Third numbered banner id. Like the other two it is stored under its own setting
                // name and is not checked for emptiness, so an empty string is stored as given.
                if (jObj.has("magnet_native_banner_id3")) {
                    tmp_str = jObj.getString("magnet_native_banner_id3");
                    settings.putString(Codec.encode("Magnet_Native_Banner_ID3"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("Magnet_Native_Banner_ID3"));
                    }
                }


                // This key and google_admob_control just below write two different settings.
                // Neither one overrides or clears the other.
                if (jObj.has("admob_control")) {
                    tmp_int = jObj.getInt("admob_control");
                    settings.putString(Codec.encode("AdMobControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdMobControl"));
                    }
                }

                // Handled separately from admob_control above. A later response may carry either
                // one, and each absent key is removed on its own.
                if (jObj.has("google_admob_control")) {
                    tmp_int = jObj.getInt("google_admob_control");
                    settings.putString(Codec.encode("GoogleAdMobControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("GoogleAdMobControl"));
                    }
                }


                // The setting name adds an Ads prefix that the JSON key lacks. Trace readers
                // through the setting name, not the JSON name.
                if (jObj.has("appbrain_control")) {
                    tmp_int = jObj.getInt("appbrain_control");
                    settings.putString(Codec.encode("AdsAppBrainControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdsAppBrainControl"));
                    }
                }


                // Integer flag stored under a name that differs from the JSON key only in
                // capitals; parsed the same way as the other controls.
                if (jObj.has("raykaad_control")) {
                    tmp_int = jObj.getInt("raykaad_control");
                    settings.putString(Codec.encode("RaykaadControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("RaykaadControl"));
                    }
                }


                // The setting name adds a word that is not in the JSON key
                // (TapsellStdBannerControl). This mapping has to be kept in step with the code
                // that reads it.
                if (jObj.has("tapsell_std_control")) {
                    tmp_int = jObj.getInt("tapsell_std_control");
                    settings.putString(Codec.encode("TapsellStdBannerControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("TapsellStdBannerControl"));
                    }
                }


                // The four numbered control fields that follow are stored one by one. Supplying
                // only some of them on a later run removes the rest.
                if (jObj.has("tapsell_control1")) {
                    tmp_int = jObj.getInt("tapsell_control1");
                    settings.putString(Codec.encode("TapsellControl1"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("TapsellControl1"));
                    }
                }

                // Second of the numbered controls; a non-numeric value here aborts the method
                // after the first numbered control has already been written.
                if (jObj.has("tapsell_control2")) {
                    tmp_int = jObj.getInt("tapsell_control2");
                    settings.putString(Codec.encode("TapsellControl2"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("TapsellControl2"));
                    }
                }

                // Third numbered control; same store-or-remove handling as its neighbours.
                if (jObj.has("tapsell_control3")) {
                    tmp_int = jObj.getInt("tapsell_control3");
                    settings.putString(Codec.encode("TapsellControl3"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("TapsellControl3"));
                    }
                }

                // Fourth and last numbered control in this group.
                if (jObj.has("tapsell_control4")) {
                    tmp_int = jObj.getInt("tapsell_control4");
                    settings.putString(Codec.encode("TapsellControl4"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("TapsellControl4"));
                    }
                }


                // The gift settings are numbered like the controls, and each one is read as an
                // integer.
                if (jObj.has("tapsell_gift1")) {
                    tmp_int = jObj.getInt("tapsell_gift1");
                    settings.putString(Codec.encode("TapsellGift1"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("TapsellGift1"));
                    }
                }

                // Second gift flag. Its presence does not affect the first one.
                if (jObj.has("tapsell_gift2")) {
                    tmp_int = jObj.getInt("tapsell_gift2");
                    settings.putString(Codec.encode("TapsellGift2"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("TapsellGift2"));
                    }
                }


                // Gift flag for another provider, stored under MagnetGift as decimal text.
                if (jObj.has("magnet_gift")) {
                    tmp_int = jObj.getInt("magnet_gift");
                    settings.putString(Codec.encode("MagnetGift"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("MagnetGift"));
                    }
                }


                // Another provider's gift flag. The setting name keeps the provider name with
                // different capitals from the JSON key.
                if (jObj.has("appbrain_gift")) {
                    tmp_int = jObj.getInt("appbrain_gift");
                    settings.putString(Codec.encode("AppBrainGift"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AppBrainGift"));
                    }
                }


                // A flag separate from the per-provider gift flags above. Nothing here makes it
                // override them; any priority between them is decided where they are read.
                if (jObj.has("no_gift")) {
                    tmp_int = jObj.getInt("no_gift");
                    settings.putString(Codec.encode("NoGift"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("NoGift"));
                    }
                }

                // The setting name adds an Ads prefix (AdsNoFillControl) to keep it apart from
                // ExitAdsNoFillControl further down.
                if (jObj.has("no_fill_control")) {
                    tmp_int = jObj.getInt("no_fill_control");
                    settings.putString(Codec.encode("AdsNoFillControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdsNoFillControl"));
                    }
                }

                // Exit-ad flags form their own group, and each setting name starts with ExitAds.
                // After a later run, the stored exit flags match exactly the exit_ads_* fields
                // present in that response.
                if (jObj.has("exit_ads_magnet_control")) {
                    tmp_int = jObj.getInt("exit_ads_magnet_control");
                    settings.putString(Codec.encode("ExitAdsMagnetControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsMagnetControl"));
                    }
                }


                // Exit flag stored as decimal text; the same int parsing and failure behaviour as
                // the other controls.
                if (jObj.has("exit_ads_adad_control")) {
                    tmp_int = jObj.getInt("exit_ads_adad_control");
                    settings.putString(Codec.encode("ExitAdsAdadControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsAdadControl"));
                    }
                }

                // Each exit flag is independent of the matching non-exit control. Setting one does
                // not touch the other.
                if (jObj.has("exit_ads_raykaad_control")) {
                    tmp_int = jObj.getInt("exit_ads_raykaad_control");
                    settings.putString(Codec.encode("ExitAdsRaykaadControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsRaykaadControl"));
                    }
                }

                // The image and video exit flags for the same provider are separate settings: this
                // one and the next field are read and removed independently.
                if (jObj.has("exit_ads_google_admob_control")) {
                    tmp_int = jObj.getInt("exit_ads_google_admob_control");
                    settings.putString(Codec.encode("ExitAdsGoogleAdMobControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsGoogleAdMobControl"));
                    }
                }


                // Video variant of the previous exit flag, stored under its own setting name.
                if (jObj.has("exit_ads_google_video_admob_control")) {
                    tmp_int = jObj.getInt("exit_ads_google_video_admob_control");

                    settings.putString(Codec.encode("ExitAdsGoogleVideoAdMobControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsGoogleVideoAdMobControl"));
                    }
                }

                // Exit flag for a provider whose setting name differs in capitals from the JSON
                // key.
                if (jObj.has("exit_ads_appbrain_control")) {
                    tmp_int = jObj.getInt("exit_ads_appbrain_control");

                    settings.putString(Codec.encode("ExitAdsAppBrainControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsAppBrainControl"));
                    }
                }

                // The plain and video exit flags for this provider are two separate settings; this
                // block handles the plain one.
                if (jObj.has("exit_ads_tapsell_control")) {
                    tmp_int = jObj.getInt("exit_ads_tapsell_control");

                    settings.putString(Codec.encode("ExitAdsTapsellControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsTapsellControl"));
                    }
                }


                // The video variant. The JSON key has no separator before "video", but the setting
                // name spells it out as ExitAdsTapsellVideoControl.
                if (jObj.has("exit_ads_tapsellvideo_control")) {
                    tmp_int = jObj.getInt("exit_ads_tapsellvideo_control");

                    settings.putString(Codec.encode("ExitAdsTapsellVideoControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsTapsellVideoControl"));
                    }
                }


                // The setback flags come in player, player-video and app variants. Each is stored
                // and removed on its own.
                if (jObj.has("exit_ads_tapsell_setback_player")) {
                    tmp_int = jObj.getInt("exit_ads_tapsell_setback_player");

                    settings.putString(Codec.encode("ExitAdsTapsellSetBackPlayer"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsTapsellSetBackPlayer"));
                    }
                }


                // Player-video setback flag; a later response that omits it removes it even if the
                // player variant is present.
                if (jObj.has("exit_ads_tapsell_setback_player_video")) {
                    tmp_int = jObj.getInt("exit_ads_tapsell_setback_player_video");

                    settings.putString(Codec.encode("ExitAdsTapsellSetBackPlayerVideo"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsTapsellSetBackPlayerVideo"));
                    }
                }


                // App-level setback flag, the third of the setback variants.
                if (jObj.has("exit_ads_tapsell_setback_app")) {
                    tmp_int = jObj.getInt("exit_ads_tapsell_setback_app");

                    settings.putString(Codec.encode("ExitAdsTapsellSetBackApp"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsTapsellSetBackApp"));
                    }
                }


                // Counterpart to AdsNoFillControl above, kept under the ExitAds prefix so the two
                // values never collide.
                if (jObj.has("exit_ads_no_fill_control")) {
                    tmp_int = jObj.getInt("exit_ads_no_fill_control");

                    settings.putString(Codec.encode("ExitAdsNoFillControl"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ExitAdsNoFillControl"));
                    }
                }

                // Integer flag for ads inside the player, stored as decimal text like the others.
                if (jObj.has("show_ad_in_player")) {
                    tmp_int = jObj.getInt("show_ad_in_player");

                    settings.putString(Codec.encode("ShowAdInPlayer"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ShowAdInPlayer"));
                    }
                }

                // The setting name expands the JSON name (AdsOnBackPressPeriod). The value is
                // stored in whatever unit the server sends.
                if (jObj.has("ads_onback_period")) {
                    tmp_int = jObj.getInt("ads_onback_period");
                    settings.putString(Codec.encode("AdsOnBackPressPeriod"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdsOnBackPressPeriod"));
                    }
                }


                // Player variant of the back-press period, kept separate from the general period
                // above.
                if (jObj.has("player_ads_onback_period")) {
                    tmp_int = jObj.getInt("player_ads_onback_period");
                    settings.putString(Codec.encode("PlayerAdsOnBackPressPeriod"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("PlayerAdsOnBackPressPeriod"));
                    }
                }


                // Integer stored as text; absent on a later run means the stored value is removed,
                // not set to zero.
                if (jObj.has("player_success_ads_onback_show")) {
                    tmp_int = jObj.getInt("player_success_ads_onback_show");
                    settings.putString(Codec.encode("PlayerSuccessAdsOnBackShow"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("PlayerSuccessAdsOnBackShow"));
                    }
                }

                // Stored under the short name UpTime. It is read as a string, so both 6 and "6"
                // are stored as "6", and a non-numeric value is accepted here without error.
                if (jObj.has("update_period")) {
                    tmp_str = jObj.getString("update_period");
                    settings.putString(Codec.encode("UpTime"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("UpTime"));
                    }
                }


                // The setting name starts with a lower-case letter (showUpdateNotify). Store
                // lookups are case-sensitive, so readers must use this exact spelling.
                if (jObj.has("show_update_notify")) {
                    tmp_str = jObj.getString("show_update_notify");
                    settings.putString(Codec.encode("showUpdateNotify"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("showUpdateNotify"));
                    }
                }

                // Read as a string, so any JSON value type is accepted and stored as text; nothing
                // here interprets it.
                if (jObj.has("anti_hack")) {
                    tmp_str = jObj.getString("anti_hack");
                    settings.putString(Codec.encode("AntiHack"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AntiHack"));
                    }
                }

                // Read as a string like the neighbouring notify field, and stored as text.
                if (jObj.has("show_notify")) {
                    tmp_str = jObj.getString("show_notify");
                    // Logs the raw value at debug level before it is encoded, which is the only
                    // per-field log in this method.
                    Logger.debug("AAA", "tmp_str ShowNotify=" + tmp_str);
                    settings.putString(Codec.encode("ShowNotify"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ShowNotify"));
                    }
                }

                // The setting name carries an Online prefix (OnlineDatabaseVersion), which keeps
                // the server's version apart from any locally held one.
                if (jObj.has("database_version")) {
                    tmp_int = jObj.getInt("database_version");
                    settings.putString(Codec.encode("OnlineDatabaseVersion"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("OnlineDatabaseVersion"));
                    }
                }


                // The URL is stored as received; no format check or comparison with a fixed value
                // is made, unlike the three link fields at the top.
                if (jObj.has("iplookup_url")) {
                    tmp_str = jObj.getString("iplookup_url");
                    settings.putString(Codec.encode("IP_Lookup_Url"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("IP_Lookup_Url"));
                    }
                }

                // The tag name is stored as a plain string. Whether it matches anything in the
                // lookup response is not checked here.
                if (jObj.has("iplookup_json_tag")) {
                    tmp_str = jObj.getString("iplookup_json_tag");
                    settings.putString(Codec.encode("IP_Lookup_Json_Tag"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("IP_Lookup_Json_Tag"));
                    }
                }


                // Integer flag; a JSON boolean such as true is not numeric, so getInt throws and
                // the method returns false.
                if (jObj.has("ads_google_npa")) {
                    tmp_int = jObj.getInt("ads_google_npa");
                    settings.putString(Codec.encode("AdsGoogleNPA"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdsGoogleNPA"));
                    }
                }

                // Country-based variant of the flag above, stored separately under
                // AdsGoogleCountryNPA.
                if (jObj.has("ads_google_country_npa")) {
                    tmp_int = jObj.getInt("ads_google_country_npa");
                    settings.putString(Codec.encode("AdsGoogleCountryNPA"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdsGoogleCountryNPA"));
                    }
                }


                // Integer flag, stored independently of the ratio and list fields that follow it.
                if (jObj.has("ads_country_optimize")) {
                    tmp_int = jObj.getInt("ads_country_optimize");
                    settings.putString(Codec.encode("AdsCountryOptimize"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdsCountryOptimize"));
                    }
                }

                // Read as a string, so a value such as "0.5" stays text and is never parsed here.
                // Any number format problem shows up only in the code that reads AdsCountryRatio.
                if (jObj.has("ads_country_ratio")) {
                    tmp_str = jObj.getString("ads_country_ratio");
                    settings.putString(Codec.encode("AdsCountryRatio"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdsCountryRatio"));
                    }
                }


                // The list is stored as one string with no splitting, and its separator format is
                // passed through unchecked. An empty string is stored as an empty value rather
                // than removed.
                if (jObj.has("ads_country_list")) {
                    tmp_str = jObj.getString("ads_country_list");

                    settings.putString(Codec.encode("AdsCountryList"),
                            Codec.encode("" + tmp_str));

                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdsCountryList"));
                    }
                }


                // Also stored whole as a single string; its pairing with the country list above
                // depends entirely on the reader.
                if (jObj.has("ads_country_ad_list")) {
                    tmp_str = jObj.getString("ads_country_ad_list");
                    settings.putString(Codec.encode("AdsCountryAdList"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdsCountryAdList"));
                    }
                }


                // Read with getString even though the name suggests a flag, so 1 and "1" both
                // store "1".
                if (jObj.has("not_use_google_app_id")) {
                    tmp_str = jObj.getString("not_use_google_app_id");
                    settings.putString(Codec.encode("Not_Use_Google_AdMob_AppId"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("Not_Use_Google_AdMob_AppId"));
                    }
                }


                // The app id is stored as text with no format check. Absence on a later run
                // removes it.
                if (jObj.has("google_app_id")) {
                    tmp_str = jObj.getString("google_app_id");
                    settings.putString(Codec.encode("Google_AdMob_AppId"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("Google_AdMob_AppId"));
                    }
                }


                // Integer flag for the exit interstitial, separate from the version gates that
                // follow.
                if (jObj.has("google_exit_interstitial")) {
                    tmp_int = jObj.getInt("google_exit_interstitial");
                    settings.putString(Codec.encode("GoogleExitInterstitial"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("GoogleExitInterstitial"));
                    }
                }


                // The version number is stored as decimal text; any comparison with the running
                // app's version happens where the setting is read.
                if (jObj.has("no_google_exit_ads_version")) {
                    tmp_int = jObj.getInt("no_google_exit_ads_version");
                    settings.putString(Codec.encode("NoGoogleExitAdsVersion"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("NoGoogleExitAdsVersion"));
                    }
                }


                // Another version gate, stored the same way; it is independent of the previous
                // field.
                if (jObj.has("no_exit_ads_version")) {
                    tmp_int = jObj.getInt("no_exit_ads_version");
                    settings.putString(Codec.encode("NoExitAdsVersion"),
                            Codec.encode("" + tmp_int));

                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("NoExitAdsVersion"));
                    }
                }


                // Period stored as decimal text with no unit conversion.
                if (jObj.has("elapsed_return_app_ads_period")) {
                    tmp_int = jObj.getInt("elapsed_return_app_ads_period");
                    settings.putString(Codec.encode("ElapsedReturnAppAdsPeriod"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("ElapsedReturnAppAdsPeriod"));
                    }
                }

                // A second period, independent of the one above. Each is removed on its own when
                // absent on a later run.
                if (jObj.has("interval_display_ads_period")) {
                    tmp_int = jObj.getInt("interval_display_ads_period");
                    settings.putString(Codec.encode("IntervalDisplayAdsPeriod"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("IntervalDisplayAdsPeriod"));
                    }
                }


                // Integer version stored under NotShowNotifyInVersion, a setting name that adds a
                // word the JSON key lacks.
                if (jObj.has("not_show_notify_version")) {
                    tmp_int = jObj.getInt("not_show_notify_version");
                    settings.putString(Codec.encode("NotShowNotifyInVersion"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("NotShowNotifyInVersion"));
                    }
                }


                // Integer flag stored as decimal text under the AdMob-prefixed setting name.
                if (jObj.has("google_child")) {
                    tmp_int = jObj.getInt("google_child");
                    settings.putString(Codec.encode("Google_AdMob_Child"),
                            Codec.encode("" + tmp_int));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("Google_AdMob_Child"));
                    }
                }

                // Ad unit ids are read as strings and stored unchanged. The four unit fields below
                // are independent of each other.
                if (jObj.has("google_adunit_banner")) {
                    tmp_str = jObj.getString("google_adunit_banner");
                    settings.putString(Codec.encode("AdMob_AdUnit_Banner"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdMob_AdUnit_Banner"));
                    }
                }


                // Video unit id; absent on a later run removes only this id.
                if (jObj.has("google_adunit_video")) {
                    tmp_str = jObj.getString("google_adunit_video");
                    settings.putString(Codec.encode("AdMob_AdUnit_Video"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdMob_AdUnit_Video"));
                    }
                }


                // First interstitial unit id.
                if (jObj.has("google_adunit_interstitial")) {
                    tmp_str = jObj.getString("google_adunit_interstitial");
                    settings.putString(Codec.encode("AdMob_AdUnit_Interstitial"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdMob_AdUnit_Interstitial"));
                    }
                }

                // Second interstitial unit id, stored alongside the first and never replacing it.
                if (jObj.has("google_adunit_interstitial2")) {
                    tmp_str = jObj.getString("google_adunit_interstitial2");
                    settings.putString(Codec.encode("AdMob_AdUnit_Interstitial2"),
                            Codec.encode("" + tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("AdMob_AdUnit_Interstitial2"));
                    }
                }

                // The market list is stored as one string; it is not split or validated here.
                if (jObj.has("market_list")) {
                    tmp_str = jObj.getString("market_list");
                    settings.putString(Codec.encode("MarketList"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("MarketList"));
                    }
                }


                // Read as a string, unlike the integer version fields, so a non-numeric value is
                // stored without error.
                if (jObj.has("new_message_number")) {
                    tmp_str = jObj.getString("new_message_number");
                    settings.putString(Codec.encode("NewMessageNumber"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("NewMessageNumber"));
                    }
                }


                // Read as a string, while app_publish_version above is read as an integer. A value
                // such as "2.1" is accepted here but would make getInt fail there.
                if (jObj.has("new_version")) {
                    tmp_str = jObj.getString("new_version");
                    settings.putString(Codec.encode("NewVersion"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("NewVersion"));
                    }
                }


                // The nine version fields that follow are renumbered into VerMarket1 through
                // VerMarket9, in the order they appear below. Readers rely on that position, so
                // reordering the blocks changes which setting each JSON key fills.
                if (jObj.has("ver_bazaar")) {
                    tmp_str = jObj.getString("ver_bazaar");
                    settings.putString(Codec.encode("VerMarket1"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("VerMarket1"));
                    }
                }


                // Stored as VerMarket2, the second in the numbered sequence.
                if (jObj.has("ver_cando")) {
                    tmp_str = jObj.getString("ver_cando");
                    settings.putString(Codec.encode("VerMarket2"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("VerMarket2"));
                    }
                }


                // Stored as VerMarket3.
                if (jObj.has("ver_myket")) {
                    tmp_str = jObj.getString("ver_myket");
                    settings.putString(Codec.encode("VerMarket3"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("VerMarket3"));
                    }
                }

                // Stored as VerMarket4.
                if (jObj.has("ver_plazza")) {
                    tmp_str = jObj.getString("ver_plazza");
                    settings.putString(Codec.encode("VerMarket4"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("VerMarket4"));
                    }
                }


                // Stored as VerMarket5.
                if (jObj.has("ver_iranapp")) {
                    tmp_str = jObj.getString("ver_iranapp");
                    settings.putString(Codec.encode("VerMarket5"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("VerMarket5"));
                    }
                }


                // Stored as VerMarket6.
                if (jObj.has("ver_parshub")) {
                    tmp_str = jObj.getString("ver_parshub");
                    settings.putString(Codec.encode("VerMarket6"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("VerMarket6"));
                    }
                }


                // Stored as VerMarket7.
                if (jObj.has("ver_apinik")) {
                    tmp_str = jObj.getString("ver_apinik");
                    settings.putString(Codec.encode("VerMarket7"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("VerMarket7"));
                    }
                }


                // Stored as VerMarket8; it is read as a string like every other version field in
                // this run.
                if (jObj.has("ver_direct")) {
                    tmp_str = jObj.getString("ver_direct");
                    settings.putString(Codec.encode("VerMarket8"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("VerMarket8"));
                    }
                }

                // Stored as VerMarket9, the last in the sequence. Adding a tenth field would need
                // a new setting name.
                if (jObj.has("ver_googleplay")) {
                    tmp_str = jObj.getString("ver_googleplay");
                    settings.putString(Codec.encode("VerMarket9"),
                            Codec.encode(tmp_str));
                } else {
                    if (is_first_time == false) {
                        settings.remove(Codec.encode("VerMarket9"));
                    }
                }


                // Reached only when every field above was processed without a JSONException.
                Logger.debug("AAA", "Json Data Save finished");
                // True means every present field was stored and, on a later run, every absent
                // field was removed.
                ret = true;
            } catch (JSONException e) {
                // Logs the exception text at error level. Any fields handled before the failure
                // stay as they were written.
                Logger.error("AAA", "Error parsing data " + e.toString());
                ret = false;
            }
        }
        // False both for input rejected before parsing and for parse failures, so the caller
        // cannot tell these cases apart from the result.
        return ret;
    }
}
