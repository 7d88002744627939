/*
 * Builds a scrollable settings panel on the right side of the screen, letting the user pick a
 * cloud style, tune its sliders and toggles, and save the shared CloudConfig after every change.
 * method_25426 lays out two fixed tabs, a scrolling list of controls and a fixed done button, and
 * records each scrolling control's unscrolled y in origins so that wheel, key-focus and layout
 * code can shift the list by the shared scroll offset. The tabs choose which of two style lists
 * (volume or pixel) is shown, driven by pixelSection. Drawing, clicks and the scrollbar all share
 * the band between contentTop and contentBottom.
 */
package dev.cynevo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;
import org.slf4j.LoggerFactory;

public final class CloudSettingsScreen extends class_437 {
    private final class_437 parent;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int contentTop;
    private int contentBottom;
    private int scroll;
    private int maxScroll;
    /**
     * Parallel to origins: entry i of both lists belongs to the same control, so the two must only
     * ever grow together through addControl.
     */
    private final List<class_339> controls = new ArrayList<>();
    private final List<Integer> origins = new ArrayList<>();
    private class_4185 done;
    private class_4185 volumeTab;
    private class_4185 pixelTab;
    private ValueSlider edgeSlider;
    private final CloudConfig config = CloudConfig.get();
    /**
     * Starts on the pixel tab when the saved style id has the "pixel_" prefix, and is flipped
     * later only by the tab handlers.
     */
    private boolean pixelSection = config.cloudStyle.startsWith("pixel_");
    private final List<class_4185> styles = new ArrayList<>();
    private class_2561 status = class_2561.method_43471("cynevo.live");

    public CloudSettingsScreen(class_437 parent) {
        super(class_2561.method_43471("cynevo.title"));
        this.parent = parent;
    }

    /**
     * Writes the config and swaps the status line shown at the panel foot to the live or
     * save_failed key, so a failed write is visible to the user.
     */
    private boolean save() {
        boolean ok = config.save();
        status = class_2561.method_43471(ok ? "cynevo.live" : "cynevo.save_failed");
        return ok;
    }

    @Override
    protected void method_25426() {
        // Clearing first keeps repeated layouts from piling up stale controls, origins or an old
        // edgeSlider, since every later step appends to these lists.
        styles.clear();
        controls.clear();
        origins.clear();
        edgeSlider = null;
        // Panel width is a quarter of field_22789 kept within 164..212 and never wider than
        // field_22789 - 48; for 854 that gives 212 and panelX 618, and for 400 it gives 164.
        panelWidth = Math.min(field_22789 - 48, Math.min(212, Math.max(164, field_22789 / 4)));
        panelHeight = field_22790 - 28;
        panelX = field_22789 - 24 - panelWidth;
        panelY = 14;
        contentTop = panelY + 94;
        contentBottom = panelY + panelHeight - 54;
        int w = panelWidth - 28, x = panelX + 12, y = contentTop;
        int tabWidth = (w - 6) / 2;
        volumeTab = method_37063(new FlatButton(x, panelY + 62, tabWidth, 22,
                class_2561.method_43471("cynevo.group.volume"), sender -> {
                    // Switching tabs stores the category, resets scroll to 0 so the other list is
                    // not opened mid-way, then calls method_41843.
                    config.selectCategory(false);
                    save();
                    pixelSection = false;
                    scroll = 0;
                    method_41843();
                }, 0));
        pixelTab = method_37063(new FlatButton(x + tabWidth + 6, panelY + 62, tabWidth, 22,
                class_2561.method_43471("cynevo.group.pixel"), sender -> {
                    config.selectCategory(true);
                    save();
                    pixelSection = true;
                    scroll = 0;
                    method_41843();
                }, 0));
        // field_22763 is false on the tab for the current section, which FlatButton kind 0 draws
        // as the selected tab.
        volumeTab.field_22763 = pixelSection;
        pixelTab.field_22763 = !pixelSection;

        String[] ids = pixelSection
                ? new String[] { "pixel_cumulus", "pixel_softblocks", "pixel_billows", "pixel_terraces",
                        "pixel_painted", "pixel_ink" }
                : new String[] { "cumulus", "cumulus_towers", "stratocumulus", "cumulonimbus", "altocumulus",
                        "cirrus" };
        // Each style button is 27 px below the previous one, and its handler stores that id, saves
        // and calls method_41843.
        for (String id : ids) {
            FlatButton button = new FlatButton(x, y, w, 22, class_2561.method_43471("cynevo.style." + id),
                    sender -> {
                        config.selectStyle(id);
                        save();
                        method_41843();
                    }, 0);
            styles.add(addControl(button));
            y += 27;
        }
        // Must run after all ids have buttons, because it indexes styles by the same position as
        // ids.
        refreshStyles(ids);
        // Opacity and coverage sliders read config.current(); coverage uses 0.10..0.80 on the
        // pixel tab and 0.20..0.90 otherwise.
        addControl(new ValueSlider(x, y, w, pixelSection ? "cynevo.pixel.opacity" : "cynevo.opacity",
                config.current().opacity, 0.15, 1.0, true));
        y += 28;
        addControl(new ValueSlider(x, y, w, pixelSection ? "cynevo.pixel.density" : "cynevo.coverage",
                config.current().coverage, pixelSection ? 0.10 : 0.20, pixelSection ? 0.80 : 0.90, false));
        y += 28;
        if (pixelSection) {
            edgeSlider = addControl(new ValueSlider(x, y, w, "cynevo.pixel.edges", config.current().edgeSoftness,
                    0.0, 3.0, 2));
            // Edge softness is enabled for five of the six pixel styles, all except pixel_cumulus,
            // by the same rule refreshStyles uses.
            edgeSlider.field_22763 = config.cloudStyle.equals("pixel_softblocks") ||
                    config.cloudStyle.equals("pixel_billows") || config.cloudStyle.equals("pixel_terraces")
                    || config.cloudStyle.equals("pixel_painted")
                    || config.cloudStyle.equals("pixel_ink");
            y += 28;
        }
        if (pixelSection) {
            addControl(new FlatButton(x, y, w, 22,
                    class_2561.method_43471(config.current().edgeAA ? "cynevo.pixel.aa_on" : "cynevo.pixel.aa_off"),
                    sender -> {
                        // The toggle flips the flag, relabels the sender in place and saves.
                        config.current().edgeAA = !config.current().edgeAA;
                        sender.method_25355(class_2561.method_43471(
                                config.current().edgeAA ? "cynevo.pixel.aa_on" : "cynevo.pixel.aa_off"));
                        save();
                    }, 2));
            y += 27;
        }
        addControl(new FlatButton(x, y, w, 22,
                class_2561.method_43471(config.current().enabled ? "cynevo.enabled" : "cynevo.disabled"),
                sender -> {
                    config.current().enabled = !config.current().enabled;
                    sender.method_25355(class_2561.method_43471(
                            config.current().enabled ? "cynevo.enabled" : "cynevo.disabled"));
                    save();
                }, 1));
        y += 26;
        // y is now the bottom of the list: contentTop + 244 on the volume tab and contentTop + 299
        // on the pixel tab, so any excess over contentBottom becomes scrollable distance.
        maxScroll = Math.max(0, y - contentBottom);
        // Clamping keeps a previous offset valid when the new list is shorter.
        scroll = Math.min(scroll, maxScroll);
        positionControls();
        // The done button sits below contentBottom and is not added to controls, so it never
        // scrolls.
        done = method_37063(new FlatButton(x, panelY + panelHeight - 48, w, 22,
                class_2561.method_43471("gui.done"),
                sender -> method_25419(), 2));
        LoggerFactory.getLogger("CyneVo").info("Cloud settings screen initialized");
    }

    /**
     * Records the control's initial y as its origin before registering it, and returns it typed so
     * callers can keep it (as edgeSlider is).
     */
    private <T extends class_339> T addControl(T widget) {
        controls.add(widget);
        origins.add(widget.method_46427());
        return method_37063(widget);
    }

    /**
     * Passes each control its origin minus scroll, so scroll 30 moves a control recorded at y 150
     * to 120.
     */
    private void positionControls() {
        for (int i = 0; i < controls.size(); i++)
            controls.get(i).method_46419(origins.get(i) - scroll);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double vertical) {
        // Only a wheel over the panel's content band scrolls; one notch of 1.0 moves the list up
        // by 24 px, clamped to 0..maxScroll.
        if (mouseX >= panelX && mouseX <= panelX + panelWidth && mouseY >= contentTop && mouseY <= contentBottom) {
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.round(vertical * 24)));
            positionControls();
            return true;
        }
        return false;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Clicks inside the content band go through super; elsewhere only the two tabs and done
        // are tested, so controls scrolled out of the band cannot be clicked.
        if (mouseY >= contentTop && mouseY < contentBottom)
            return super.method_25402(mouseX, mouseY, button);
        if (volumeTab.method_25402(mouseX, mouseY, button)) {
            method_25395(volumeTab);
            return true;
        }
        if (pixelTab.method_25402(mouseX, mouseY, button)) {
            method_25395(pixelTab);
            return true;
        }
        if (done.method_25402(mouseX, mouseY, button)) {
            method_25395(done);
            return true;
        }
        return false;
    }

    /**
     * Keeps keyboard focus visible: a focused control above contentTop scrolls the list back by
     * its overshoot (y 100 with contentTop 108 and scroll 30 gives 22), and one past contentBottom
     * scrolls forward, clamped to maxScroll.
     */
    private void revealFocused() {
        if (method_25399() instanceof class_339 widget && controls.contains(widget)) {
            if (widget.method_46427() < contentTop) {
                scroll = Math.max(0, scroll + widget.method_46427() - contentTop);
                positionControls();
            } else if (widget.method_46427() + widget.method_25364() > contentBottom) {
                scroll = Math.min(maxScroll, scroll + widget.method_46427() + widget.method_25364() - contentBottom);
                positionControls();
            }
        }
    }

    private void refreshStyles(String[] ids) {
        // Exactly the button whose id matches the stored style gets field_22763 false, which marks
        // it as selected.
        for (int i = 0; i < ids.length; i++)
            styles.get(i).field_22763 = !config.cloudStyle.equals(ids[i]);
        if (edgeSlider != null)
            edgeSlider.field_22763 = config.cloudStyle.equals("pixel_softblocks") ||
                    config.cloudStyle.equals("pixel_billows") || config.cloudStyle.equals("pixel_terraces")
                    || config.cloudStyle.equals("pixel_painted")
                    || config.cloudStyle.equals("pixel_ink");
    }

    @Override
    public void method_25420(class_332 context) {
        // No background: the world stays visible behind the panel.
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The shadow pass is drawn first, offset by 3 and 4 px, so the solid panel then covers all
        // but its lower right edge.
        cloudPanel(context, panelX + 3, panelY + 4, panelWidth, panelHeight, true);
        cloudPanel(context, panelX, panelY, panelWidth, panelHeight, false);
        context.method_25294(panelX + 20, panelY + 54, panelX + panelWidth - 20, panelY + 55, 0xFFBDD8E8);
        int center = panelX + panelWidth / 2, iconY = panelY + 12;
        context.method_25294(center - 5, iconY, center + 5, iconY + 4, 0xFF88B7CF);
        context.method_25294(center - 10, iconY + 3, center + 9, iconY + 7, 0xFF88B7CF);
        context.method_25294(center - 13, iconY + 6, center + 13, iconY + 12, 0xFF88B7CF);
        context.method_25294(center - 3, iconY + 2, center + 3, iconY + 6, 0xFFFFFFFF);
        context.method_25294(center - 8, iconY + 5, center + 7, iconY + 8, 0xFFFFFFFF);
        context.method_25294(center - 11, iconY + 8, center + 11, iconY + 10, 0xFFFFFFFF);
        // Scales the title down to fit panelWidth - 32 and up to at most 1.25; a panel of 164 with
        // text 160 px wide gives 0.825, and Math.max avoids dividing by zero for empty text.
        float titleScale = Math.min(1.25f, (panelWidth - 32f) / Math.max(1, field_22793.method_27525(field_22785)));
        context.method_51448().method_22903();
        context.method_51448().method_46416(center, panelY + 32, 0.0f);
        context.method_51448().method_22905(titleScale, titleScale, 1.0f);
        // Drawn at minus half its width after the translate, so the scaled title stays centred on
        // the panel.
        context.method_51439(field_22793, field_22785, -field_22793.method_27525(field_22785) / 2, 0, 0xFF315B73, false);
        context.method_51448().method_22909();

        volumeTab.method_25394(context, mouseX, mouseY, delta);
        pixelTab.method_25394(context, mouseX, mouseY, delta);
        // The scrolling controls are drawn between method_44379 with the content rectangle and
        // method_44380, and get mouseX -1000 when the cursor is outside the band so hidden
        // controls show no hover.
        context.method_44379(panelX + 10, contentTop, panelX + panelWidth - 10, contentBottom);
        for (class_339 widget : controls)
            widget.method_25394(context, mouseY >= contentTop && mouseY < contentBottom ? mouseX : -1000, mouseY, delta);
        context.method_44380();
        done.method_25394(context, mouseX, mouseY, delta);
        if (maxScroll > 0) {
            int rail = contentBottom - contentTop;
            // Thumb length is rail squared over rail + maxScroll, at least 20; rail 64 with
            // maxScroll 100 gives 24, and scroll 50 places it at contentTop + 20.
            int thumb = Math.max(20, rail * rail / (rail + maxScroll));
            int sy = contentTop + (rail - thumb) * scroll / maxScroll;
            context.method_25294(panelX + panelWidth - 11, contentTop, panelX + panelWidth - 9, contentBottom, 0xFFC4DCE9);
            context.method_25294(panelX + panelWidth - 11, sy, panelX + panelWidth - 9, sy + thumb, 0xFF72AAC8);
        }
        context.method_51440(field_22793, status, panelX + 12, panelY + panelHeight - 22, panelWidth - 24, 0x44667D);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Saves before handing control back to the parent.
        save();
        if (field_22787 != null)
            field_22787.method_1507(parent);
    }

    @Override
    public boolean method_25404(int key, int scan, int modifiers) {
        // F8 closes the screen the same way the done button does, saving first.
        if (key == GLFW.GLFW_KEY_F8) {
            method_25419();
            return true;
        }
        boolean handled = super.method_25404(key, scan, modifiers);
        revealFocused();
        return handled;
    }

    // Uneven cloud-block ridges rather than a pill-shaped panel.
    private static final int[] CLOUD_LEFT = { 4, 0, 0, 4, 8, 4, 0, 4, 4, 0, 8, 4, 0, 0 };
    private static final int[] CLOUD_RIGHT = { 0, 4, 8, 4, 0, 0, 4, 8, 4, 0, 0, 4, 8, 4 };

    /**
     * Draws the panel as 4 px strips; each 12 px band takes its side insets from the ridge tables,
     * the top 12 rows taper in (left 16, 12, 8; right 12, 10, 8) and the last 12 rows step out
     * from 4 px.
     */
    private static void cloudPanel(class_332 context, int x, int y, int w, int h, boolean shadow) {
        for (int row = 0; row < h; row += 4) {
            int band = row / 12;
            int left = CLOUD_LEFT[band % CLOUD_LEFT.length];
            int right = CLOUD_RIGHT[band % CLOUD_RIGHT.length];
            if (row < 12) {
                left = 16 - row;
                right = 12 - row / 2;
            }
            if (row >= h - 12) {
                left = 4 + (row - (h - 12));
                right = 4 + (row - (h - 12));
            }
            // The last strip is cut at y + h when h is not a multiple of 4.
            int bottom = Math.min(y + row + 4, y + h);
            context.method_25294(x + left, y + row, x + w - right, bottom, shadow ? 0x38314B64 : 0xFF93B9D1);
            if (!shadow)
                context.method_25294(x + left + 2, y + row, x + w - right - 2, bottom, row < h - 16 ? 0xFFEAF5FB : 0xFFD2E7F2);
        }
        if (!shadow) {
            context.method_25294(x + 24, y + 4, x + 52, y + 7, 0xFFFFFFFF);
            context.method_25294(x + 18, y + 7, x + 64, y + 10, 0xFFFFFFFF);
            context.method_25294(x + w - 50, y + 10, x + w - 24, y + 13, 0xFFF9FDFF);
            context.method_25294(x + 5, y + 52, x + 9, y + 64, 0xFFFFFFFF);
            context.method_25294(x + w - 9, y + 124, x + w - 5, y + 140, 0xFFFFFFFF);
        }
    }

    /**
     * Five stacked rectangles inset 4, 2, 0, 2 and 4 px give a rectangle with stepped corners.
     */
    private static void rounded(class_332 context, int x, int y, int w, int h, int color) {
        context.method_25294(x + 4, y, x + w - 4, y + 2, color);
        context.method_25294(x + 2, y + 2, x + w - 2, y + 4, color);
        context.method_25294(x, y + 4, x + w, y + h - 4, color);
        context.method_25294(x + 2, y + h - 4, x + w - 2, y + h - 2, color);
        context.method_25294(x + 4, y + h - 2, x + w - 4, y + h, color);
    }

    /**
     * Mixes each RGB channel linearly and forces full alpha; red from 0xC7 to 0xF6 at 0.5 gives
     * (199 + 246) / 2 = 222.
     */
    private static int blend(int from, int to, float amount) {
        int red = (int) (((from >> 16) & 255) * (1 - amount) + ((to >> 16) & 255) * amount);
        int green = (int) (((from >> 8) & 255) * (1 - amount) + ((to >> 8) & 255) * amount);
        int blue = (int) ((from & 255) * (1 - amount) + (to & 255) * amount);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private final class FlatButton extends class_4185 {
        /**
         * 0 marks tabs and style buttons, which draw as selected when field_22763 is false, 1
         * draws a switch for the enabled flag, and 2 uses a deeper base colour.
         */
        private final int kind;
        private float hover;

        FlatButton(int x, int y, int w, int h, class_2561 text, class_4185.class_4241 action, int kind) {
            super(x, y, w, h, text, action, class_4185.field_40754);
            this.kind = kind;
        }

        @Override
        public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            // Eases hover 22% of the way toward 1 or 0 on each draw, so from 0 it reaches 0.22 and
            // then 0.39.
            hover += (((method_49606() || method_25370()) ? 1f : 0f) - hover) * 0.22f;
            boolean selected = kind == 0 && !field_22763;
            int fill = selected ? 0xFFFAFDFF : blend(kind == 2 ? 0xFFB7DCED : 0xFFC7E1EF, 0xFFF6FCFF, hover);
            rounded(context, method_46426(), method_46427() + 1, method_25368(), method_25364(),
                    selected ? 0xFF669EBC : 0xFF91B6CB);
            rounded(context, method_46426(), method_46427(), method_25368(), method_25364() - 2, fill);
            context.method_25294(method_46426() + 5, method_46427() + 1, method_46426() + method_25368() - 5,
                    method_46427() + 2, 0xFFF8FDFF);
            if (selected)
                context.method_25294(method_46426() + 2, method_46427() + 5, method_46426() + 4,
                        method_46427() + method_25364() - 5, 0xFF599DC0);
            if (method_25370())
                context.method_25294(method_46426() + 4, method_46427() + method_25364() - 2,
                        method_46426() + method_25368() - 4, method_46427() + method_25364() - 1, 0xFF599DC0);
            int textColor = selected ? 0xFF285775 : 0xFF3A6079;
            // The enabled toggle draws left-aligned text and a switch whose knob sits at the right
            // when config.current().enabled is set.
            if (kind == 1) {
                context.method_51439(field_22793, method_25369(), method_46426() + 9,
                        method_46427() + (method_25364() - 9) / 2, textColor, false);
                int sx = method_46426() + method_25368() - 35, sy = method_46427() + 5;
                rounded(context, sx, sy, 26, 10,
                        config.current().enabled ? 0xFF83BAD4 : 0xFFB4CAD6);
                context.method_25294(sx + (config.current().enabled ? 16 : 2), sy + 2,
                        sx + (config.current().enabled ? 24 : 10), sy + 8, config.current().enabled ? 0xFFFFFFFF : 0xFFE8F0F5);
            } else if (field_22793.method_27525(method_25369()) > method_25368() - 10) {
                method_49604(context, field_22793, 4, textColor);
            } else {
                context.method_51439(field_22793, method_25369(),
                        method_46426() + (method_25368() - field_22793.method_27525(method_25369())) / 2,
                        method_46427() + (method_25364() - 9) / 2, textColor, false);
            }
        }
    }

    /**
     * Maps its fraction field_22753 linearly onto min..max and writes the result into the
     * StyleSettings captured when it was built.
     */
    private final class ValueSlider extends class_357 {
        private final String label;
        private final double min;
        private final double max;
        /**
         * 0 writes opacity, 1 coverage and 2 edge softness; the boolean constructor can only
         * choose 0 or 1.
         */
        private final int target;
        private final CloudConfig.StyleSettings settings;

        ValueSlider(int x, int y, int width, String label, double initial, double min, double max, boolean opacity) {
            this(x, y, width, label, initial, min, max, opacity ? 0 : 1);
        }

        ValueSlider(int x, int y, int width, String label, double initial, double min, double max, int target) {
            // The initial fraction is (initial - min) / (max - min): opacity 0.5 on 0.15..1.0
            // starts at about 0.412.
            super(x, y, width, 20, class_2561.method_43473(), (initial - min) / (max - min));
            this.label = label;
            this.min = min;
            this.max = max;
            this.target = target;
            this.settings = config.current();
            method_25346();
        }

        @Override
        public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            int x = method_46426(), y = method_46427(), w = method_25368();
            rounded(context, x, y, w, method_25364(), 0xFFDCECF5);
            context.method_51439(field_22793, method_25369(), x + 7, y + 2, 0xFF3A6079, false);
            int left = x + 8, right = x + w - 8, ty = y + 16;
            int knob = left + (int) Math.round(field_22753 * (right - left));
            context.method_25294(left, ty - 1, right, ty + 1, 0xFFA7C6D9);
            context.method_25294(left, ty - 1, knob, ty + 1, 0xFF72B5D5);
            context.method_25294(knob - 4, ty - 3, knob + 4, ty + 4, 0xFF6496B2);
            context.method_25294(knob - 3, ty - 3, knob + 3, ty + 2, method_25370() || method_49606() ? 0xFFFFFFFF : 0xFFF1F9FD);
        }

        @Override
        protected void method_25346() {
            // Shows the value times 100 rounded, so opacity 0.5 reads 50 and the 0..3 edge range
            // reads up to 300.
            method_25355(class_2561.method_43469(label, (int) Math.round((min + field_22753 * (max - min)) * 100)));
        }

        @Override
        protected void method_25344() {
            // Converts the fraction back into range, so 0.5 on coverage 0.20..0.90 stores 0.55,
            // then saves right away.
            float v = (float) (min + field_22753 * (max - min));
            if (target == 2)
                settings.edgeSoftness = v;
            else if (target == 0)
                settings.opacity = v;
            else
                settings.coverage = v;
            save();
        }

        @Override
        public void method_25357(double mouseX, double mouseY) {
            // Saves once more after the base handling of the release.
            super.method_25357(mouseX, mouseY);
            save();
        }
    }
}
