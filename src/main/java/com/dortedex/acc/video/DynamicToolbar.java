package com.dortedex.acc.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

/**
 * Bottom toolbar of the video screen. Which of its menu items are visible changes with the video
 * mode and the camera's features; {@link #show(int)} shows at most a given number of them as
 * buttons and spreads the buttons evenly over the width of the toolbar. Every button shows its
 * title, a button with an icon under its icon.
 */
public class DynamicToolbar extends Toolbar {
    private static final int BUTTON_SIDE_PADDING_DP = 2;

    public DynamicToolbar(@NonNull Context context) {
        super(context);
    }

    public DynamicToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the visible menu items as buttons, at most maxItems buttons in all. When there are
     * more visible items than that, the last button slot holds the overflow menu with the rest.
     */
    public void show(int maxItems) {
        Menu menu = getMenu();
        int visibleItems = 0;
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                visibleItems++;
            }
        }
        int buttons = visibleItems > maxItems ? maxItems - 1 : visibleItems;
        int shown = 0;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            item.setShowAsAction(shown < buttons
                    ? MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT
                    : MenuItem.SHOW_AS_ACTION_NEVER);
            shown++;
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ActionMenuView menuView = getMenuView();
        if (menuView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        showTitlesUnderIcons(menuView);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A title wider than its button's share of the toolbar wraps onto a second line rather
        // than being cut.
        int buttonCount = visibleButtonCount(menuView);
        if (buttonCount == 0) {
            return;
        }
        int slotWidth = getMeasuredWidth() / buttonCount;
        boolean changed = false;
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            if (child instanceof ActionMenuItemView && ((ActionMenuItemView) child).getMaxWidth() != slotWidth) {
                ((ActionMenuItemView) child).setMaxWidth(slotWidth);
                changed = true;
            }
        }
        if (changed) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Nullable
    private ActionMenuView getMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ActionMenuView) {
                return (ActionMenuView) getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A button with an icon shows its title only in the expanded format (below 480dp of width), and
     * then beside the icon; here every button shows it, under the icon, with narrow side padding,
     * so that five buttons fit a phone's width in portrait.
     */
    private void showTitlesUnderIcons(ActionMenuView menuView) {
        // Changing the format binds all buttons again, so all are changed before any icon moves.
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            if (child instanceof ActionMenuItemView) {
                ((ActionMenuItemView) child).setExpandedFormat(true);
            }
        }
        int padding = Math.round(BUTTON_SIDE_PADDING_DP * getResources().getDisplayMetrics().density);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View child = menuView.getChildAt(i);
            if (!(child instanceof ActionMenuItemView)) {
                continue;
            }
            ActionMenuItemView button = (ActionMenuItemView) child;
            if (button.getPaddingLeft() != padding || button.getPaddingRight() != padding) {
                button.setPadding(padding, button.getPaddingTop(), padding, button.getPaddingBottom());
            }
            Drawable icon = button.getCompoundDrawables()[0];
            if (icon != null) {
                button.setCompoundDrawables(null, icon, null, null);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ActionMenuView && child.getVisibility() != GONE) {
                spreadButtons((ActionMenuView) child, r - l);
            }
        }
    }

    private static int visibleButtonCount(ActionMenuView menuView) {
        int buttonCount = 0;
        for (int i = 0; i < menuView.getChildCount(); i++) {
            if (menuView.getChildAt(i).getVisibility() != GONE) {
                buttonCount++;
            }
        }
        return buttonCount;
    }

    /**
     * Stretches the menu view over the whole toolbar and centres each button in an equal share of
     * it.
     */
    private void spreadButtons(ActionMenuView menuView, int width) {
        menuView.layout(0, menuView.getTop(), width, menuView.getBottom());
        int buttonCount = visibleButtonCount(menuView);
        if (buttonCount == 0) {
            return;
        }
        int slotWidth = width / buttonCount;
        int slot = 0;
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View button = menuView.getChildAt(i);
            if (button.getVisibility() == GONE) {
                continue;
            }
            int buttonWidth = Math.min(button.getMeasuredWidth(), slotWidth);
            int left = slot * slotWidth + (slotWidth - buttonWidth) / 2;
            button.layout(left, button.getTop(), left + buttonWidth, button.getBottom());
            slot++;
        }
    }
}
