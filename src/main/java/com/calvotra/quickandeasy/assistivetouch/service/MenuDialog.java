/*
 * Shows the assistive-touch menu as a full-screen translucent overlay dialog owned by
 * AsEasyTouchService, with main (6 slots), setting (7) and favor (9) pages held in three
 * containers. The constructor finds each slot's container, icon and label by generated resource
 * names, wires click and long-click listeners, and binds every page from the item lists passed in.
 * switchMenu toggles or animates which container is visible and records currentMenu. onClick and
 * the long-click listener read currentMenu to decide which list a tapped slot indexes, then hand
 * the item back to the service. Callers change the shared lists and call refreshMenu,
 * refreshMainMenus or showFavorMenu to rebind icons.
 */
package com.calvotra.quickandeasy.assistivetouch.service;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.animation.ViewAnimations;
import com.calvotra.quickandeasy.assistivetouch.model.IconItem;
import com.calvotra.quickandeasy.assistivetouch.util.VersionUtils;

import java.util.ArrayList;

/**
 * Overlay dialog with three pages: main, setting and favor. Each page is a container with a fixed
 * number of icon slots. The context passed in must be the AsEasyTouchService. The ViewPager.OnPageChangeListener
 * callbacks are empty.
 */
public class MenuDialog extends Dialog implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Page codes for switchMenu, refreshMenu and currentMenu. refreshMenu ignores any other value,
     * and switchMenu then only copies currentMenu into previousMenu.
     */
    static final int MAIN_MENU = 1;
    static final int SETTING_MENU = 2;
    static final int FAVOR_MENU = 3;
    /**
     * Slot count of the favor page; the main and setting pages use 5 + 1 and 6 + 1 slots. Each
     * item list must hold at least that many entries because refreshMenu reads one per slot.
     */
    private static final int NUM_MENU_ICONS_MAX = 9;

    /**
     * Set through the setters below; switchMenu passes favorOffset and settingOffset to
     * ViewAnimations.
     */
    private int mainOffset;
    private int settingOffset;
    private int favorOffset;
    private int subMenuOffset;
    private View backgroundView;
    private RelativeLayout mainContainer, settingContainer, favorContainer;
    /**
     * Parallel per-page arrays where index i holds the views whose ids end in i + 1, e.g.
     * mainIcons[0] is menu_sub_1 inside mainContainer.
     */
    private ImageView[] favorIcons = new ImageView[NUM_MENU_ICONS_MAX];
    private ImageView[] mainIcons = new ImageView[5 + 1];
    private ImageView[] settingIcons = new ImageView[6 + 1];
    private LinearLayout[] favorLayouts = new LinearLayout[NUM_MENU_ICONS_MAX];

    private LinearLayout[] mainLayouts = new LinearLayout[5 + 1];
    private LinearLayout[] settingLayouts = new LinearLayout[6 + 1];
    /**
     * The last favor and setting label entries stay null because those slots have no label view.
     */
    private TextView[] favorLabels = new TextView[NUM_MENU_ICONS_MAX];

    private TextView[] mainLabels = new TextView[5 + 1];
    private TextView[] settingLabels = new TextView[6 + 1];
    /**
     * currentItems is a copy of the active page's items, refilled by switchMenu. The constructor
     * replaces the other three with the caller's list references, so changes the caller makes
     * appear on the next refreshMenu.
     */
    private ArrayList<IconItem> currentItems = new ArrayList<>(NUM_MENU_ICONS_MAX), favorItems = new ArrayList<>(NUM_MENU_ICONS_MAX), mainItems = new ArrayList<>(5 + 1), settingItems = new ArrayList<>(6 + 1);
    private FrameLayout dismissView;
    private AsEasyTouchService service;
    /**
     * Starts as the main page. Click routing picks the item list from this value rather than from
     * the tapped view, so it must be kept in step by switchMenu.
     */
    private int currentMenu = MAIN_MENU;
    private int previousMenu = MAIN_MENU;

    /**
     * The context must be an AsEasyTouchService, or the cast below throws ClassCastException. The
     * lists need at least 6, 7 and 9 entries for main, setting and favor; null entries hide a
     * slot.
     */
    public MenuDialog(final Context context, ArrayList<IconItem> mainItems, ArrayList<IconItem> settingItems, ArrayList<IconItem> favorItems) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        this.service = (AsEasyTouchService) context;
        // Transparent window background so only the layout's own views draw over the screen.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        this.setContentView(R.layout.main_popup_ios);

        // TYPE_APPLICATION_OVERLAY on Oreo and later, TYPE_SYSTEM_ALERT before
        if (VersionUtils.isOreoOrLater()) {
            // A dialog on a service context has no activity window token, so it must be added as
            // an overlay window type. Apps targeting Oreo or later must use this type instead of
            // the system alert type.
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // no dimming behind the dialog
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Touches outside the dialog's content cancel it; taps on the full-screen dismiss view are
        // handled in onClick instead.
        this.setCanceledOnTouchOutside(true);
        this.backgroundView = this.findViewById(R.id.main_popup_gv_background);
        // menu items
        this.mainItems = mainItems;
        this.settingItems = settingItems;
        this.favorItems = favorItems;

        // Found before setupMenuViews, which searches for slot ids inside each container.
        mainContainer = this.findViewById(R.id.popup_main_container);
        settingContainer = this.findViewById(R.id.popup_setting_container);
        favorContainer = this.findViewById(R.id.popup_favor_container);

        // Must run after the item lists are assigned, since it ends by binding all three pages.
        this.setupMenuViews(context);

        dismissView = this.findViewById(R.id.main_popup_background_dismiss);
        dismissView.setOnClickListener(this);

    }

    /**
     * Ids are resolved by name at runtime, and the same names repeat in every container, so each
     * lookup goes through that container's findViewById. A missing container id yields null and
     * the setOnClickListener call then throws. longClickListener is already set here because
     * instance field initializers run before the constructor body.
     */
    private void setupMenuViews(Context context) {
        for (int i = 0; i < mainIcons.length; i++) {
            // Setup click listeners for mainIcons
            this.mainLayouts[i] = this.mainContainer.findViewById(context.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", context.getPackageName()));
            this.mainIcons[i] = this.mainContainer.findViewById(context.getResources().getIdentifier("menu_sub_" + (i + 1), "id", context.getPackageName()));
            this.mainLabels[i] = this.mainContainer.findViewById(context.getResources().getIdentifier("menu_tv_" + (i + 1), "id", context.getPackageName()));
            this.mainLayouts[i].setOnClickListener(this);
            this.mainLayouts[i].setOnLongClickListener(longClickListener);
        }
        for (int i = 0; i < settingIcons.length; i++) {
            // Setup click listeners for settingIcons
            this.settingLayouts[i] = this.settingContainer.findViewById(context.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", context.getPackageName()));
            this.settingIcons[i] = this.settingContainer.findViewById(context.getResources().getIdentifier("menu_sub_" + (i + 1), "id", context.getPackageName()));
            this.settingLayouts[i].setOnClickListener(this);
            this.settingLayouts[i].setOnLongClickListener(longClickListener);
            // Setup labels for settingIcons, the last one has none
            if (i != this.settingIcons.length - 1) {
                this.settingLabels[i] = this.settingContainer.findViewById(context.getResources().getIdentifier("menu_tv_" + (i + 1), "id", context.getPackageName()));
            }
        }
        for (int i = 0; i < favorIcons.length; i++) {
            // Setup click listeners for favoricons
            this.favorLayouts[i] = this.favorContainer.findViewById(context.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", context.getPackageName()));
            this.favorIcons[i] = this.favorContainer.findViewById(context.getResources().getIdentifier("menu_sub_" + (i + 1), "id", context.getPackageName()));
            this.favorLayouts[i].setOnClickListener(this);
            this.favorLayouts[i].setOnLongClickListener(longClickListener);
            // Setup labels for favorIcons, the last one has none
            if (i != this.favorLabels.length - 1) {
                this.favorLabels[i] = this.favorContainer.findViewById(context.getResources().getIdentifier("menu_tv_" + (i + 1), "id", context.getPackageName()));
            }
        }
        // Binds every slot once; each list is read up to its page's slot count.
        this.refreshMenu(MAIN_MENU);
        this.refreshMenu(SETTING_MENU);
        this.refreshMenu(FAVOR_MENU);
    }

    public void reset() {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    /**
     * When immediate is true, containers are toggled directly. When false, the switch is
     * animated from the current page. modifier is not read.
     */
    public void switchMenu(int menuMode, boolean immediate, int modifier) {
        // previousMenu is overwritten even for an unknown menuMode, in which case currentMenu
        // stays unchanged.
        this.previousMenu = this.currentMenu;

        switch (menuMode) {
            case FAVOR_MENU:
                // The page's items are copied into currentItems rather than sharing the list.
                this.currentItems.clear();
                this.currentItems.addAll(this.favorItems);
                if (immediate) {
                    mainContainer.setVisibility(View.GONE);
                    favorContainer.setVisibility(View.VISIBLE);
                    settingContainer.setVisibility(View.GONE);
                } else {
                    // An animated switch to favor shows the favor container with favorOffset and
                    // hides the old one at once. When favor is already current, nothing changes.
                    if (this.currentMenu == MAIN_MENU) {
                        ViewAnimations.show(this.favorContainer, this.service.getAnimSpeed(), this.favorOffset);
                        this.mainContainer.setVisibility(View.GONE);
                    } else if (this.currentMenu == SETTING_MENU) {
                        ViewAnimations.show(this.favorContainer, this.service.getAnimSpeed(), this.favorOffset);
                        this.settingContainer.setVisibility(View.GONE);
                    }
                }
                this.currentMenu = FAVOR_MENU;
                break;

            case MAIN_MENU:
                this.currentItems.clear();
                this.currentItems.addAll(this.mainItems);
                if (immediate) {
                    mainContainer.setVisibility(View.VISIBLE);
                    favorContainer.setVisibility(View.GONE);
                    settingContainer.setVisibility(View.GONE);
                } else {
                    // Going back to main hides the page being left and fades main in with that
                    // page's offset. For example, leaving setting uses settingOffset for both
                    // calls.
                    if (this.currentMenu == FAVOR_MENU) {
                        ViewAnimations.hide(this.favorContainer, this.service.getAnimSpeed(), this.favorOffset);
                        ViewAnimations.fadeIn(this.mainContainer, this.service.getAnimSpeed(), this.favorOffset);
                    } else if (this.currentMenu == SETTING_MENU) {
                        ViewAnimations.hide(this.settingContainer, this.service.getAnimSpeed(), this.settingOffset);
                        ViewAnimations.fadeIn(this.mainContainer, this.service.getAnimSpeed(), this.settingOffset);
                    }
                }
                this.currentMenu = MAIN_MENU;
                break;
            case SETTING_MENU:
                this.currentItems.clear();
                this.currentItems.addAll(this.settingItems);
                if (immediate) {
                    mainContainer.setVisibility(View.GONE);
                    favorContainer.setVisibility(View.GONE);
                    settingContainer.setVisibility(View.VISIBLE);
                } else {
                    // Only a switch from the main page changes container visibility here.
                    if (this.currentMenu == MAIN_MENU) {
                        ViewAnimations.show(this.settingContainer, this.service.getAnimSpeed(), this.settingOffset);
                        this.mainContainer.setVisibility(View.GONE);
                    }
                }
                this.currentMenu = SETTING_MENU;
                break;
            default:
                break;
        }
    }

    /**
     * Shows an item's icon and label, or hides both when there is no item
     */
    public void bindItem(ImageView mIcon, TextView mTitle, IconItem item) {
        if (item != null) {
            // The label is hidden when the name is empty. The state cases below may still change
            // its text, but not its visibility.
            if (mTitle != null) {
                mTitle.setText(item.getName());
                if (item.getName().equals("")) {
                    mTitle.setVisibility(View.GONE);
                } else {
                    mTitle.setVisibility(View.VISIBLE);
                }
            }
            mIcon.setVisibility(View.VISIBLE);
            // The item's own drawable and full alpha are set first. The cases below overwrite
            // them for stateful items.
            mIcon.setImageDrawable(item.getIcon());
            mIcon.setAlpha(1.0f);
            // For stateful actions, getOrder() carries the current state and picks the drawable,
            // label or alpha.
            switch (item.getActionId()) {
                // brightness
                case 1017:
                    // States 0, 1 and 2 pick auto, low and medium; any other value, e.g. 3 or -1,
                    // falls through to the high icon.
                    if (item.getOrder() == 0) {
                        mIcon.setImageResource(R.drawable.ic_bright_auto);
                    } else if (item.getOrder() == 1) {
                        mIcon.setImageResource(R.drawable.ic_bright_low);
                    } else if (item.getOrder() == 2) {
                        mIcon.setImageResource(R.drawable.ic_bright_medium);
                    } else {
                        mIcon.setImageResource(R.drawable.ic_bright_high);
                    }
                    break;
                // rotation lock
                case 1008:

                    // Order 1 shows the auto-rotate icon and label, and any other order shows
                    // portrait. The order is also passed on as the drawable's image level.
                    if (item.getOrder() == 1) {
                        mTitle.setText("Auto-Rotate");
                        mIcon.setImageResource(R.drawable.ic_rotate_on);
                    } else {
                        mTitle.setText("Portrait");
                        mIcon.setImageResource(R.drawable.ic_rotate_off);
                    }
                    mIcon.setImageLevel(item.getOrder());
                    break;
                // toggles: dimmed while off
                case 1004:
                case 1005:
                case 1006:
                case 1007:
                case 1010:
                    // Order 1 counts as on and keeps full alpha; 0 or any other value dims the
                    // icon to half.
                    if (item.getOrder() == 1) {
                        mIcon.setAlpha(1.0f);
                    } else {
                        mIcon.setAlpha(0.5f);
                    }
                    break;
                // ringer mode
                case 1012:
                    // 0 is silent, 1 is vibrate and any other value is normal, each with a
                    // matching label.
                    if (item.getOrder() == 0) {
                        mTitle.setText("Silent");
                        mIcon.setImageResource(R.drawable.ic_silent);
                    } else if (item.getOrder() == 1) {
                        mTitle.setText("Vibrate");
                        mIcon.setImageResource(R.drawable.ic_vibrate);
                    } else {
                        mTitle.setText("Normal");
                        mIcon.setImageResource(R.drawable.ic_normal);
                    }
                    break;
                default:
                    mIcon.setAlpha(1.0f);
                    break;
            }
            // Rotation is reset for every other item because slot views are reused when a page is
            // rebound. Without the reset, a slot that once held action 1022 would stay turned.
            if (item.getActionId() == 1022) {
                mIcon.setRotation(90f);
            } else {
                mIcon.setRotation(0f);
            }
        } else {
            mIcon.setVisibility(View.GONE);
            // The last favor and setting slots have no label view.
            if (mTitle != null) {
                mTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebinds the main and setting pages and leaves favor as it was.
     */
    public void refreshMainMenus() {
        refreshMenu(MAIN_MENU);
        refreshMenu(SETTING_MENU);
    }

    /**
     * Only rebinds the favor slots; which container is visible is left to switchMenu.
     */
    public void showFavorMenu() {
        refreshMenu(FAVOR_MENU);
    }

    /**
     * switchMenu uses this as the animation offset whenever the favor page is shown or left.
     */
    public void setFavorOffset(int favorOffset) {
        this.favorOffset = favorOffset;
    }

    /**
     * switchMenu uses this as the animation offset when the setting page is shown or left.
     */
    public void setSettingOffset(int settingOffset) {
        this.settingOffset = settingOffset;
    }

    public void setMainOffset(int mainOffset) {
        this.mainOffset = mainOffset;
    }

    public void setSubMenuOffset(int subMenuOffset) {
        this.subMenuOffset = subMenuOffset;
    }

    /**
     * Update items for the given menu
     */
    public void refreshMenu(int menuMode) {
        // Each list is read with get(j) for every slot, so a shorter list throws
        // IndexOutOfBoundsException. A null entry hides that slot through bindItem, and an unknown
        // mode does nothing.
        switch (menuMode) {
            case FAVOR_MENU:
                for (int j = 0; j < favorIcons.length; j++) {
                    bindItem(favorIcons[j], favorLabels[j], this.favorItems.get(j));
                }
                break;
            case MAIN_MENU:
                for (int j = 0; j < mainIcons.length; j++) {
                    bindItem(mainIcons[j], mainLabels[j], this.mainItems.get(j));
                }
                break;
            case SETTING_MENU:
                for (int j = 0; j < settingIcons.length; j++) {
                    bindItem(settingIcons[j], settingLabels[j], this.settingItems.get(j));
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The dismiss view covers the background, so a tap there closes the menu before any slot
        // matching.
        if (v.getId() == R.id.main_popup_background_dismiss) {
            this.dismiss();
            return;
        }
        // Every page uses the same slot id names, so the view id only gives the slot index and
        // currentMenu decides whose list it indexes. For example, a tap on menu_sub_3_container
        // while on the setting page passes settingItems.get(2) and index 2.
        switch (this.currentMenu) {
            /**
             * Allow clicking an item to be able to perform tasks
             */
            case MAIN_MENU:

                for (int i = 0; i < mainIcons.length; i++) {
                    if (v.getId() == service.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", service.getPackageName())) {
                        this.service.onItemClick(v, mainItems.get(i), i);
                        return;
                    }
                }
                // A view whose id matches no slot falls back to the first item and index 0.
                this.service.onItemClick(v, mainItems.get(0), 0);

                break;
            case FAVOR_MENU:
                for (int i = 0; i < favorIcons.length; i++) {
                    if (v.getId() == service.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", service.getPackageName())) {
                        this.service.onItemClick(v, favorItems.get(i), i);
                        return;
                    }
                }
                this.service.onItemClick(v, favorItems.get(0), 0);
                break;
            case SETTING_MENU:
                for (int i = 0; i < settingIcons.length; i++) {
                    if (v.getId() == service.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", service.getPackageName())) {
                        this.service.onItemClick(v, settingItems.get(i), i);
                        return;
                    }
                }
                this.service.onItemClick(v, settingItems.get(0), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Matches ids to indexes the same way as onClick but hands long presses to onItemLongClick.
     * Every path returns true, so the long press is consumed and no click follows it.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            switch (MenuDialog.this.currentMenu) {
                case MAIN_MENU:
                    for (int i = 0; i < mainIcons.length; i++) {
                        if (v.getId() == service.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", service.getPackageName())) {
                            MenuDialog.this.service.onItemLongClick(v, mainItems.get(i), i);
                            return true;
                        }
                    }
                    MenuDialog.this.service.onItemLongClick(v, mainItems.get(0), 0);
                    return true;
                case FAVOR_MENU:
                    for (int i = 0; i < favorIcons.length; i++) {
                        if (v.getId() == service.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", service.getPackageName())) {
                            MenuDialog.this.service.onItemLongClick(v, favorItems.get(i), i);
                            return true;
                        }
                    }
                    MenuDialog.this.service.onItemLongClick(v, favorItems.get(0), 0);
                    return true;
                case SETTING_MENU:
                    for (int i = 0; i < settingIcons.length; i++) {
                        if (v.getId() == service.getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", service.getPackageName())) {
                            MenuDialog.this.service.onItemLongClick(v, settingItems.get(i), i);
                            return true;
                        }
                    }
                    MenuDialog.this.service.onItemLongClick(v, settingItems.get(0), 0);
                    return true;
                default:
                    return true;
            }
        }
    };
}
