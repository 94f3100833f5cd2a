/*
 * Shows one page of shortcut slots in the panel editor and lets the user swap the action in any
 * slot. onCreate reads the page number from the arguments and picks that page's list from the
 * application object. onCreateView shows that page's container and collects its slot views, and
 * refreshItems binds list entries to them by index. A slot tap opens ActionPickerDialog; the
 * picked action replaces the list entry, the list is saved under a page-specific key, the service
 * is sent a start intent, and the slots are rebound.
 */
package com.calvotra.quickandeasy.assistivetouch.activity.panel;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvotra.quickandeasy.assistivetouch.AsEasyTouchApplication;
import com.calvotra.quickandeasy.assistivetouch.R;
import com.calvotra.quickandeasy.assistivetouch.activity.AsMainActivity;
import com.calvotra.quickandeasy.assistivetouch.dialog.ActionPickerDialog;
import com.calvotra.quickandeasy.assistivetouch.menu.ButtonRegistry;
import com.calvotra.quickandeasy.assistivetouch.model.IconItem;
import com.calvotra.quickandeasy.assistivetouch.service.AsEasyTouchService;

import java.util.ArrayList;

public class PanelFragment extends Fragment {
    /**
     * Shortcut list for the current page. Slot i shows entry i, and edits replace entries in place
     * before the whole list is saved.
     */
    private ArrayList<IconItem> actions;
    private AsEasyTouchApplication app;

    private RelativeLayout mainContainer;
    private RelativeLayout settingContainer;

    private int page; // 0. Main
                      // 1. Setting
    private ImageView[] menuIcons = new ImageView[6];
    /**
     * The six slot views of the visible page, together with menuIcons above, indexed from 0.
     * onCreateView fills them from the resource names menu_sub_N_container, menu_sub_N and
     * menu_tv_N, where N is the index plus one. The length of menuIcons sets how many slots are
     * bound.
     */
    private LinearLayout[] menuLayouts = new LinearLayout[6];
    private TextView[] menuTitles = new TextView[6];

    /**
     * Handles a tap on a slot container. It works out the slot index and opens the picker for this
     * page; when an action is picked, it stores that action in the slot and saves the list.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = 0;

            // Matches the tapped view's id against the menu_sub_N_container ids, counting N up
            // from 1, so tapping menu_sub_3_container stops at i = 2. If nothing matches, index
            // stays 0 and the first slot is edited.
            for (int i = 0; i < 8; i++) {
                if (v.getId() == getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", getActivity().getPackageName())) {
                    index = i;
                    break;
                }
            }
            ActionPickerDialog dialog = new ActionPickerDialog(getActivity(), page);
            dialog.setOnDismissListener(dialog1 -> {

            });

            // The lambda below can only capture effectively final locals, and index is reassigned
            // in the loop, so it is copied here.
            int position = index;
            dialog.setListener(id -> {
                // Removing and then adding at the same position keeps the list length and puts the
                // registry entry in that slot. For example, position 2 and id 5 put
                // buildList(page).get(5) into slot 2.
                actions.remove(position);
                actions.add(position, ButtonRegistry.buildList(page).get(id));
                // Each page saves under its own key, list_main or list_setting, so the two pages
                // keep separate stored lists.
                switch (page) {
                    case 0:
                        app.saveList("list_main", actions);
                        for (IconItem item : actions) {
                            if (item == null) {
                                Log.d("TEST", "Save action NULL");
                            } else {
                                Log.d("TEST", "Save action " + item.getName());
                            }
                        }
                        break;
                    case 1:
                        app.saveList("list_setting", actions);
                        break;
                }

                // The list is saved before the service start is sent, and the slots are then
                // rebound from the edited list.
                restartService();
                refreshItems();
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.panel_fragment_layout, container, false);

        mainContainer = view.findViewById(R.id.popup_main_container);
        settingContainer = view.findViewById(R.id.popup_setting_container);

        TextView textView = view.findViewById(R.id.panel_fragment_tv_title);
        ImageView arrowLeft = view.findViewById(R.id.panel_fragment_ic_keyboard_arrow_left);
        arrowLeft.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);
        ImageView arrowRight = view.findViewById(R.id.panel_fragment_ic_keyboard_arrow_right);
        arrowRight.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.MULTIPLY);

        // page is set in onCreate, which runs before onCreateView, so the matching container is
        // chosen here. Only the visible container is searched, so id names shared by both
        // containers resolve to this page's views.
        switch (page) {
            case 0: // Main
                textView.setText("1/2 MAIN");

                mainContainer.setVisibility(View.VISIBLE);
                settingContainer.setVisibility(View.GONE);

                // getIdentifier turns each name into an id at run time. For i = 0 it looks up
                // menu_sub_1_container, menu_sub_1, sub_1_container and menu_tv_1.
                for (int i = 0; i < menuIcons.length; i++) {
                    menuLayouts[i] = mainContainer.findViewById(getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", getActivity().getPackageName()));
                    menuIcons[i] = mainContainer.findViewById(getResources().getIdentifier("menu_sub_" + (i + 1), "id", getActivity().getPackageName()));
                    menuLayouts[i].setOnClickListener(itemClickListener);
                    View subContainer = mainContainer.findViewById(getResources().getIdentifier("sub_" + (i + 1) + "_container", "id", getActivity().getPackageName()));
                    subContainer.setBackgroundResource(R.drawable.icon_setting_bg);
                    menuTitles[i] = mainContainer.findViewById(getResources().getIdentifier("menu_tv_" + (i + 1), "id", getActivity().getPackageName()));
                    menuTitles[i].setTextColor(getResources().getColor(R.color.black));
                }
                break;
            case 1: // Setting
                textView.setText("2/2 SETTING");

                mainContainer.setVisibility(View.GONE);
                settingContainer.setVisibility(View.VISIBLE);

                // Same binding as the main page, but against the setting container's views.
                for (int i = 0; i < menuIcons.length; i++) {
                    menuLayouts[i] = settingContainer.findViewById(getResources().getIdentifier("menu_sub_" + (i + 1) + "_container", "id", getActivity().getPackageName()));
                    menuIcons[i] = settingContainer.findViewById(getResources().getIdentifier("menu_sub_" + (i + 1), "id", getActivity().getPackageName()));
                    menuLayouts[i].setOnClickListener(itemClickListener);
                    View subContainer = settingContainer.findViewById(getResources().getIdentifier("sub_" + (i + 1) + "_container", "id", getActivity().getPackageName()));
                    subContainer.setBackgroundResource(R.drawable.icon_setting_bg);
                    menuTitles[i] = settingContainer.findViewById(getResources().getIdentifier("menu_tv_" + (i + 1), "id", getActivity().getPackageName()));
                    menuTitles[i].setTextColor(getResources().getColor(R.color.black));
                }

                // Only six slots are bound, so the setting page's seventh container is hidden.
                settingContainer.findViewById(R.id.menu_sub_7_container).setVisibility(View.GONE);
                break;
        }

        // Needs actions, assigned in onCreate, to hold at least six entries.
        refreshItems();

        return view;
    }

    /**
     * Fills one slot from an item. A null item shows the text None with the add drawable.
     * Otherwise the item's name and icon are used, and some action ids also adjust the drawable
     * level, the title or the rotation.
     */
    public void bindItem(ImageView imageView, TextView textView, IconItem item) {
        if (item == null) {
            textView.setText("None");
            imageView.setImageResource(R.drawable.action_add_setting);
            return;
        }
        if (textView != null) {
            textView.setText(item.getName());
            // An empty name hides the title, and any other name shows it again. This matters
            // because the same views are rebound after each edit.
            textView.setVisibility(item.getName().equals("") ? View.GONE : View.VISIBLE);
        }
        imageView.setImageDrawable(item.getIcon());

        // Toggle-style actions show their state through the drawable level
        switch (item.getActionId()) {
            case 1004:
            case 1005:
            case 1006:
            case 1007:
            case 1010:
                imageView.setImageLevel(1);
                break;
            case 1008:
                // The level is taken from the item's order, so an order of 2 selects level 2 of
                // the drawable.
                imageView.setImageLevel(item.getOrder());
                textView.setText("Screen Rotation");
                break;
            case 1012:
                imageView.setImageLevel(item.getOrder());
                textView.setText("Sound Mode");
                break;
        }

        // Rotation is set on every bind: 90 degrees for action 1022 and 0 for all others. This
        // clears any rotation left by an earlier item in the same slot.
        imageView.setRotation(item.getActionId() == 1022 ? 90f : 0);
    }

    /**
     * Sends the start-foreground action to AsEasyTouchService, but only when AsMainActivity
     * reports the service enabled. If the fragment is detached, getActivity() returns null; the
     * NullPointerException that follows is caught, and nothing is sent.
     */
    public void restartService() {
        try {
            if (AsMainActivity.isServiceEnabled(getActivity())) {
                Intent intent = new Intent(getActivity(), AsEasyTouchService.class);
                intent.setAction("com.calvotra.quickandeasy.assistivetouch.foregroundservice.action.startforeground");
                getActivity().startService(intent);
            }
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * Rebinds every slot from the current list. It runs when the view is created and again after
     * each pick.
     */
    public void refreshItems() {
        for (int i = 0; i < menuIcons.length; i++) {
            bindItem(menuIcons[i], menuTitles[i], actions.get(i));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The application object holds both shortcut lists, and loadLists is called before either
        // list getter below.
        app = (AsEasyTouchApplication) getActivity().getApplicationContext();
        app.loadLists();

        // A missing argument means page 0. PanelPagerAdapter passes its position, which is 0 or 1.
        page = getArguments().getInt("page", 0);

        switch (page) {
            case 0: // Main
                actions = app.getMainShortcuts();
                break;
            case 1: // Setting
                actions = app.getSettingShortcuts();
                break;
            // Any other page returns without choosing a list, so actions stays unset.
            default:
                return;
        }
    }
}
