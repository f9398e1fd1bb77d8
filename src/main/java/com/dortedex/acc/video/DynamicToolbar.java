package com.dortedex.acc.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

/**
 * Bottom toolbar of the video screen. Which of its menu items are visible changes with the video
 * mode and the camera's features; {@link #show(int)} shows at most a given number of them as
 * buttons and spreads the buttons evenly over the width of the toolbar.
 */
public class DynamicToolbar extends Toolbar {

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
                    ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
            shown++;
        }
        requestLayout();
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

    /**
     * Stretches the menu view over the whole toolbar and centres each button in an equal share of
     * it.
     */
    private void spreadButtons(ActionMenuView menuView, int width) {
        menuView.layout(0, menuView.getTop(), width, menuView.getBottom());
        int buttonCount = 0;
        for (int i = 0; i < menuView.getChildCount(); i++) {
            if (menuView.getChildAt(i).getVisibility() != GONE) {
                buttonCount++;
            }
        }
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
