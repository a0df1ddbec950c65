/*
 * Draws the title and login screen for one frame, and separately marks the wall, object and
 * decoration on one map tile. renderFrame takes one of two paths. While
 * LoginScreen.worldSelectOpen is set, it draws the world-selection grid and presents it at once.
 * Otherwise it draws the loading bar or login prompts for the current client.gameState, advances
 * the heat field in FireEffect.heatMap, LoginScreen.waveBuffer and LoginScreen.blurBuffer, builds
 * a 256-entry colour table, and blends two heat bands onto SurfaceHolder.drawSurface before
 * presenting it to HslColour.canvas. The heat state persists across frames, so each frame's update
 * finishes before the compositing loops read it. renderTileObjects writes 4 by 4 pixel marks into
 * CacheIndex.cacheOwner.pixels, a buffer with a 512-pixel row stride, or draws a definition's
 * sprite over the tile instead.
 */
import java.awt.Graphics;
import java.math.BigInteger;

public class SceneRenderer
{
    /**
     * Built once at class initialisation by parsing base-16 text, as is rsaModulus below.
     */
    static final BigInteger publicExponent = new BigInteger("10001", 16);

    static final int panelMargin = 1004;

    /**
     * Drawn centred at (382, 256) under the loading bar whenever that block runs, and read fresh
     * each frame, so a new value shows on the next frame.
     */
    public static String statusText;

    /**
     * renderFrame indexes this table through a mask of length - 1, so its length must be a power
     * of two for every index to stay in range. It must also be set before the heat update runs,
     * since that update reads its length.
     */
    static int[] noiseTable;

    /**
     * Index into LoginScreen.tabSelection and LoginScreen.tabSubSelection; only slot 0 of each
     * array is read here.
     */
    static final int DEFAULT_MODE = 0;

    static int mixerPeriod;

    static final int bannerOffset = 0x47;

    public static final int maxAlpha = 191;

    static final BigInteger rsaModulus = new BigInteger("b1ea22750595f344317de2436ac3b138b35ed6fdfca366e87f40ad0c8b4dff2e7f98807a38975c06fd02daedb891a96986ec13667a00d20940f15992af4da913", 16);

    /**
     * Renders one whole title-screen frame from shared static state and presents it. primary
     * carries most text, while outline carries secondary labels, slot labels and the tooltip. Any
     * RuntimeException raised inside, including the guard exceptions, leaves wrapped by
     * client.wrapException.
     */
    static void renderFrame(final TransparentSprite primary, final TransparentSprite outline, final int dummy)
    {
        try
        {
            // The world-select path draws its own full screen and returns after presenting in
            // every case, so none of the loading, login or heat drawing below runs on these
            // frames.
            if (LoginScreen.worldSelectOpen)
            {
                // Every guard of this shape throws IllegalStateException or returns unless dummy
                // is below -32181928, so that must hold for any drawing past it to happen.
                if (dummy >= -32181928)
                {
                    throw new IllegalStateException();
                }
                // Each sprite set is loaded from ArchiveIndex.archive8 only while its holder is
                // null, so the first frame pays for the load and later frames reuse the stored
                // arrays. A holder still null after loading is tried again next frame, and the
                // null checks further down skip its drawing meanwhile.
                if (null == EntityDefinition.slots)
                {
                    if (dummy >= -32181928)
                    {
                        return;
                    }
                    EntityDefinition.slots = IntMath.loadSprites(ArchiveIndex.archive8, "sl_back", "", -2052362179);
                }
                if (null == RequestWorker.entries)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    RequestWorker.entries = SpriteLoader.loadSpriteArrayByName(ArchiveIndex.archive8, "sl_flags", "");
                }
                if (null == TitleArrows.arrows)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    TitleArrows.arrows = SpriteLoader.loadSpriteArrayByName(ArchiveIndex.archive8, "sl_arrows", "");
                }
                if (null == SceneBuilder2.sceneLocations)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    SceneBuilder2.sceneLocations = SpriteLoader.loadSpriteArrayByName(ArchiveIndex.archive8, "sl_stars", "");
                }
                // Clears the area under the 23-pixel header to black, then fills the header with
                // two gradients split at x 125, one covering 0 to 125 and the other 125 to 765.
                Raster.fillRect(0, 23, 765, 480, 0);
                Raster.fillGradient(0, 0, 125, 23, 12425273, 9135624);
                Raster.fillGradient(125, 0, 640, 23, 5197647, 2697513);
                // Centred at x 62, near the middle of the first 125-pixel gradient.
                primary.drawCentered(LoginStrings.TEXT_TITLE, 62, 15, 0, -1);
                if (null != SceneBuilder2.sceneLocations)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    // Sprite 1 sits beside the first label and sprite 0 beside the second, 11
                    // pixels lower; each label starts 12 pixels right of its sprite.
                    SceneBuilder2.sceneLocations[1].draw(140, 1);
                    outline.drawLeft(LoginStrings.TEXT_PLAY, 152, 10, 16777215, -1);
                    SceneBuilder2.sceneLocations[0].draw(140, 12);
                    outline.drawLeft(LoginStrings.TEXT_OPTIONS, 152, 21, 16777215, -1);
                }
                if (TitleArrows.arrows != null)
                {
                    // Four column headers follow at x 280, 390, 500 and 610, each with a left
                    // arrow at x, a right arrow at x + 15 and a label at x + 32. Sprite 2 replaces
                    // sprite 0 on the left when that column is selected with sub-selection 0, and
                    // sprite 3 replaces sprite 1 on the right when it is selected with
                    // sub-selection 1. With tabSelection[0] = 1 and tabSubSelection[0] = 0, for
                    // example, column 280 gets sprites 0 and 1, and column 390 gets sprite 2 at
                    // 390 and sprite 1 at 405.
                    int x = 280;
                    if (0 == LoginScreen.tabSelection[DEFAULT_MODE])
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        if (0 == LoginScreen.tabSubSelection[DEFAULT_MODE])
                        {
                            TitleArrows.arrows[2].draw(x, 4);
                        }
                        else
                        {
                            TitleArrows.arrows[0].draw(x, 4);
                        }
                    }
                    else
                    {
                        TitleArrows.arrows[0].draw(x, 4);
                    }
                    if (LoginScreen.tabSelection[DEFAULT_MODE] == 0 && LoginScreen.tabSubSelection[DEFAULT_MODE] == 1)
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                        TitleArrows.arrows[3].draw(x + 15, 4);
                    }
                    else
                    {
                        TitleArrows.arrows[1].draw(x + 15, 4);
                    }
                    primary.drawLeft(LoginStrings.TEXT_SLOT_ONE, x + 32, 17, 16777215, -1);
                    x = 390;
                    if (1 == LoginScreen.tabSelection[DEFAULT_MODE])
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        if (0 == LoginScreen.tabSubSelection[DEFAULT_MODE])
                        {
                            TitleArrows.arrows[2].draw(x, 4);
                        }
                        else
                        {
                            TitleArrows.arrows[0].draw(x, 4);
                        }
                    }
                    else
                    {
                        TitleArrows.arrows[0].draw(x, 4);
                    }
                    if (1 == LoginScreen.tabSelection[DEFAULT_MODE])
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                        if (LoginScreen.tabSubSelection[DEFAULT_MODE] == 1)
                        {
                            if (dummy >= -32181928)
                            {
                                throw new IllegalStateException();
                            }
                            TitleArrows.arrows[3].draw(x + 15, 4);
                        }
                        else
                        {
                            TitleArrows.arrows[1].draw(x + 15, 4);
                        }
                    }
                    else
                    {
                        TitleArrows.arrows[1].draw(x + 15, 4);
                    }
                    primary.drawLeft(LoginStrings.TEXT_SLOT_TWO, x + 32, 17, 16777215, -1);
                    x = 500;
                    if (LoginScreen.tabSelection[DEFAULT_MODE] == 2 && 0 == LoginScreen.tabSubSelection[DEFAULT_MODE])
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        TitleArrows.arrows[2].draw(x, 4);
                    }
                    else
                    {
                        TitleArrows.arrows[0].draw(x, 4);
                    }
                    if (2 == LoginScreen.tabSelection[DEFAULT_MODE])
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        if (1 == LoginScreen.tabSubSelection[DEFAULT_MODE])
                        {
                            if (dummy >= -32181928)
                            {
                                return;
                            }
                            TitleArrows.arrows[3].draw(x + 15, 4);
                        }
                        else
                        {
                            TitleArrows.arrows[1].draw(x + 15, 4);
                        }
                    }
                    else
                    {
                        TitleArrows.arrows[1].draw(x + 15, 4);
                    }
                    primary.drawLeft(LoginStrings.TEXT_SLOT_THREE, x + 32, 17, 16777215, -1);
                    x = 610;
                    if (3 == LoginScreen.tabSelection[DEFAULT_MODE] && 0 == LoginScreen.tabSubSelection[DEFAULT_MODE])
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                        TitleArrows.arrows[2].draw(x, 4);
                    }
                    else
                    {
                        TitleArrows.arrows[0].draw(x, 4);
                    }
                    if (LoginScreen.tabSelection[DEFAULT_MODE] == 3)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        if (1 == LoginScreen.tabSubSelection[DEFAULT_MODE])
                        {
                            if (dummy >= -32181928)
                            {
                                throw new IllegalStateException();
                            }
                            TitleArrows.arrows[3].draw(x + 15, 4);
                        }
                        else
                        {
                            TitleArrows.arrows[1].draw(x + 15, 4);
                        }
                    }
                    else
                    {
                        TitleArrows.arrows[1].draw(x + 15, 4);
                    }
                    primary.drawLeft(LoginStrings.TEXT_SLOT_FOUR, x + 32, 17, 16777215, -1);
                }
                // A black 50 by 16 box from x 708 to 758 backs the back label, which is centred on
                // the box's midpoint at 733.
                Raster.fillRect(708, 4, 50, 16, 0);
                outline.drawCentered(LoginStrings.TEXT_BACK, 733, 16, 16777215, -1);
                // Reset before hit testing, so only a slot found under the mouse during this frame
                // can set it again. The tooltip below reads it back multiplied by -1807270991.
                LoginScreen.hoveredIndex = -628632913;
                if (EntityDefinition.slots != null)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    // Cells are 88 by 19 pixels. The starting grid packs them with one spare pixel
                    // each, giving 765 / 89 = 8 columns and 480 / 20 = 24 rows.
                    int gridW = 88;
                    int gridH = 19;
                    int cols = 765 / (gridW + 1);
                    int rows = 480 / (gridH + 1);
                    // shrink the grid until it no longer has room to spare
                    while (true)
                    {
                        // Each pass drops one column and up to two rows whenever the smaller grid
                        // still holds every entry (the entry count is blockerCount times
                        // -1383171931), and the loop ends on the first pass that changes neither.
                        // For 10 entries the passes give 7x22, 6x20, 5x18, 4x16, 3x14, 2x12 and
                        // 1x10, and the next pass stops, leaving one column of ten rows.
                        int oldRows = rows;
                        int oldCols = cols;
                        if ((cols - 1) * rows >= LoginScreen.blockerCount * -1383171931)
                        {
                            if (dummy >= -32181928)
                            {
                                return;
                            }
                            cols--;
                        }
                        if (cols * (rows - 1) >= LoginScreen.blockerCount * -1383171931)
                        {
                            if (dummy >= -32181928)
                            {
                                return;
                            }
                            rows--;
                        }
                        if (cols * (rows - 1) >= LoginScreen.blockerCount * -1383171931)
                        {
                            rows--;
                        }
                        if (oldRows == rows)
                        {
                            if (dummy >= -32181928)
                            {
                                throw new IllegalStateException();
                            }
                            if (oldCols == cols)
                            {
                                if (dummy >= -32181928)
                                {
                                    throw new IllegalStateException();
                                }
                                break;
                            }
                        }
                    }
                    // Spacing splits the unused width and height evenly over cols + 1 and rows + 1
                    // gaps, capped at 5 pixels. For one column of ten rows, gapX = (765 - 88) / 2
                    // = 338 and gapY = (480 - 190) / 11 = 26, and both are capped to 5.
                    int gapX = (765 - gridW * cols) / (cols + 1);
                    if (gapX > 5)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        gapX = 5;
                    }
                    int gapY = (480 - gridH * rows) / (1 + rows);
                    if (gapY > 5)
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                        gapY = 5;
                    }
                    // Centres the block of cells and inner gaps. For 1x10 with 5-pixel gaps,
                    // startX = (765 - 88 - 0) / 2 = 338 and startY = (480 - 190 - 45) / 2 = 122,
                    // so the first cell sits at (338, 145) below the 23-pixel header.
                    int startX = (765 - cols * gridW - (cols - 1) * gapX) / 2;
                    int startY = (480 - rows * gridH - gapY * (rows - 1)) / 2;
                    int x = startX;
                    int y = 23 + startY;
                    int col = 0;
                    // Set only when a loadable slot lies under the mouse; it later decides whether
                    // the tooltip is drawn.
                    boolean present = false;
                    for (int index = 0; index < LoginScreen.blockerCount * -1383171931; index++)
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                        // Every index below the entry count is read, so CameraController.blockers
                        // must hold at least that many entries.
                        ClientUtil blocker = CameraController.blockers[index];
                        boolean loadable = true;
                        // The label shows pendingTicks times 505199743 as text. A value of -1
                        // shows TEXT_EMPTY and a value above 1980 shows TEXT_ERROR, and both make
                        // the slot ignore the mouse.
                        String label = Integer.toString(blocker.pendingTicks * 505199743);
                        if (-1 == 505199743 * blocker.pendingTicks)
                        {
                            label = LoginStrings.TEXT_EMPTY;
                            loadable = false;
                        }
                        else if (blocker.pendingTicks * 505199743 > 1980)
                        {
                            if (dummy >= -32181928)
                            {
                                throw new IllegalStateException();
                            }
                            label = LoginStrings.TEXT_ERROR;
                            loadable = false;
                        }
                        slot:
                        {
                            // The cell counts as hovered when the scaled mouse position lies in
                            // the half-open box [x, x + 88) by [y, y + 19). Only a loadable cell
                            // then records its index, draws the highlighted sprite and leaves the
                            // labelled block, which skips the plain draw.
                            if (1803450017 * GameConfig.mouseX >= x)
                            {
                                if (dummy >= -32181928)
                                {
                                    throw new IllegalStateException();
                                }
                                if (622311019 * GameConfig.mouseY >= y && 1803450017 * GameConfig.mouseX < x + gridW)
                                {
                                    if (dummy >= -32181928)
                                    {
                                        throw new IllegalStateException();
                                    }
                                    if (GameConfig.mouseY * 622311019 < y + gridH)
                                    {
                                        if (dummy >= -32181928)
                                        {
                                            throw new IllegalStateException();
                                        }
                                        if (loadable)
                                        {
                                            LoginScreen.hoveredIndex = 628632913 * index;
                                            int variant;
                                            if (blocker.muted)
                                            {
                                                if (dummy >= -32181928)
                                                {
                                                    return;
                                                }
                                                variant = 1;
                                            }
                                            else
                                            {
                                                variant = 0;
                                            }
                                            // Muted entries use slot sprite 1 and all others
                                            // sprite 0; the highlight call is given 128 and white,
                                            // 16777215.
                                            EntityDefinition.slots[variant].drawHighlight(x, y, 128, 16777215);
                                            present = true;
                                            break slot;
                                        }
                                    }
                                }
                            }
                            int variant;
                            if (blocker.muted)
                            {
                                if (dummy >= -32181928)
                                {
                                    throw new IllegalStateException();
                                }
                                variant = 1;
                            }
                            else
                            {
                                variant = 0;
                            }
                            // Reached for every cell that is not hovered or not loadable, with the
                            // same sprite choice by muted.
                            EntityDefinition.slots[variant].drawPlain(x, y);
                        }
                        if (RequestWorker.entries != null)
                        {
                            if (dummy >= -32181928)
                            {
                                return;
                            }
                            int flagBase;
                            // Flag sprites form two banks of eight. Muted entries index from 8 and
                            // others from 0, plus playState times 371169329, and the flag is drawn
                            // 29 pixels into the cell.
                            if (blocker.muted)
                            {
                                if (dummy >= -32181928)
                                {
                                    return;
                                }
                                flagBase = 8;
                            }
                            else
                            {
                                flagBase = 0;
                            }
                            RequestWorker.entries[flagBase + 371169329 * blocker.playState].draw(x + 29, y);
                        }
                        // The number sits at x + 15 and the label at x + 60, both on a baseline of
                        // y + 19 / 2 + 5 = y + 14.
                        primary.drawCentered(Integer.toString(blocker.index * -726168873), 15 + x, y + gridH / 2 + 5, 0, -1);
                        outline.drawCentered(label, 60 + x, gridH / 2 + y + 5, 268435455, -1);
                        // Entries fill down a column. After rows entries, y returns to the top row
                        // and x moves right by one cell plus gapX.
                        y += gapY + gridH;
                        col++;
                        if (col >= rows)
                        {
                            if (dummy >= -32181928)
                            {
                                throw new IllegalStateException();
                            }
                            y = startY + 23;
                            x += gapX + gridW;
                            col = 0;
                        }
                    }
                    if (present)
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                        // The box is the hovered entry's trackName width plus 6 wide and the font
                        // height plus 8 tall. It is centred horizontally on the mouse with its top
                        // 25 pixels below it, and the text baseline sits a further 4 + fontHeight
                        // lower.
                        int boxW = outline.getTextWidth(CameraController.blockers[-1807270991 * LoginScreen.hoveredIndex].trackName) + 6;
                        int boxH = 8 + outline.fontHeight;
                        Raster.fillRect(1803450017 * GameConfig.mouseX - boxW / 2, GameConfig.mouseY * 622311019 + 20 + 5, boxW, boxH, 16777120);
                        Raster.drawRect(1803450017 * GameConfig.mouseX - boxW / 2, 5 + (20 + GameConfig.mouseY * 622311019), boxW, boxH, 0);
                        outline.drawCentered(CameraController.blockers[LoginScreen.hoveredIndex * -1807270991].trackName, 1803450017 * GameConfig.mouseX, 4 + (5 + (622311019 * GameConfig.mouseY + 20) + outline.fontHeight), 0, -1);
                    }
                }
                try
                {
                    // Presents the finished surface. If getting the graphics or drawing fails, the
                    // canvas is asked to repaint instead, and the method returns either way.
                    Graphics graphics = HslColour.canvas.getGraphics();
                    SurfaceHolder.drawSurface.draw(graphics, 0, 0, (byte) 9);
                    return;
                }
                catch (Exception e)
                {
                    HslColour.canvas.repaint();
                    return;
                }
            }
            // loading bar is shown while the game state is 0 or 5
            loading:
            {
                // A state other than 0 or 5 leaves the labelled block, so the loading text, bar
                // and status line are all skipped.
                if (client.gameState * 1946484663 != 0)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    if (5 != 1946484663 * client.gameState)
                    {
                        break loading;
                    }
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                }
                primary.drawCentered(LoginStrings.TEXT_LOADING, 382, 245 - 20, 16777215, -1);
                int barX = 230;
                int barY = 253 - 20;
                int barWidth = 304;
                // The scaled loadingPercent is used directly as the filled width in pixels. The
                // interior is 304 - 4 = 300 wide and both fills add up to 300, so a width of 150
                // paints x 232 to 381 in the bar colour and x 382 to 531 black.
                int fillWidth = 261931397 * ByteUtil.loadingPercent;
                // An outer 304 by 34 frame in the bar colour, then a black frame one pixel inside
                // it, leaves a 300 by 30 interior starting at (232, 235).
                Raster.drawRect(barX, barY, barWidth, 34, 9179409);
                Raster.drawRect(barX + 1, barY + 1, barWidth - 2, 32, 0);
                Raster.fillRect(barX + 2, barY + 2, fillWidth, 30, 9179409);
                Raster.fillRect(fillWidth + barX + 2, barY + 2, barWidth - 4 - fillWidth, 30, 0);
                primary.drawCentered(SceneRenderer.statusText, 382, 276 - 20, 16777215, -1);
            }
            if (20 == 1946484663 * client.gameState)
            {
                if (dummy >= -32181928)
                {
                    return;
                }
                ByteUtil.titleBoxSprite.draw(382 - ByteUtil.titleBoxSprite.width / 2, 271 - ByteUtil.titleBoxSprite.height / 2);
                int y = 211;
                primary.drawCentered(LoginScreen.titleLine1, 382, y, 16776960, 0);
                y += 15;
                primary.drawCentered(LoginScreen.titleLine2, 382, y, 16776960, 0);
                y += 15;
                primary.drawCentered(LoginScreen.titleLine3, 382, y, 16776960, 0);
                y += 15;
                y += 10;
                // The prompt row sits at y 266, 25 below the last message line, and the code row
                // follows at 281.
                primary.drawLeft(LoginStrings.TEXT_PROMPT, 272, y, 16777215, 0);
                int maxWidth = 200;
                String visible = LoginScreen.username;
                // Drops characters from the end until the name fits in 200 pixels, so the start of
                // a long name stays visible; the state 10 form trims from the front instead.
                for (; primary.getTextWidth(visible) > maxWidth; visible = visible.substring(0, visible.length() - 1))
                {
                    if (dummy >= -32181928)
                    {
                        return;
                    }
                }
                primary.drawLeft(TextWrapper.escapeTags(visible), 312, y, 16777215, 0);
                y += 15;
                // The password appears only through StringUtil.maskChars, placed after the code
                // prefix.
                primary.drawLeft(LoginStrings.TEXT_CODE_PREFIX + StringUtil.maskChars(LoginScreen.password), 274, y, 16777215, 0);
                y += 15;
            }

            // State 10 picks its panel from LoginScreen.screenState times -640240977: 0 is a
            // message with two buttons, 2 the input form, and 3 a list of four options with a back
            // button. Any other value draws only the box.
            if (1946484663 * client.gameState == 10)
            {
                ByteUtil.titleBoxSprite.draw(202, 171);
                if (0 == LoginScreen.screenState * -640240977)
                {
                    if (dummy >= -32181928)
                    {
                        return;
                    }
                    int y = 251;
                    primary.drawCentered(LoginStrings.TEXT_MESSAGE, 382, y, 16776960, 0);
                    y += 30;
                    int confirmX = 302;
                    int confirmY = 291;
                    // Button sprites are drawn at the centre minus (73, 20), and each 144 by 40
                    // text box starts at the same corner, so the labels are laid out inside the
                    // area the sprites cover.
                    TileRotation.titleButtonSprite.draw(confirmX - 73, confirmY - 20);
                    primary.drawInBox(LoginStrings.TEXT_OK, confirmX - 73, confirmY - 20, 144, 40, 16777215, 0, 1, 1, 0);
                    int cancelX = 462;
                    TileRotation.titleButtonSprite.draw(cancelX - 73, confirmY - 20);
                    primary.drawInBox(LoginStrings.TEXT_CANCEL, cancelX - 73, confirmY - 20, 144, 40, 16777215, 0, 1, 1, 0);
                }
                else if (2 == -640240977 * LoginScreen.screenState)
                {
                    int y = 211;
                    primary.drawCentered(LoginScreen.titleLine1, 382, y, 16776960, 0);
                    y += 15;
                    primary.drawCentered(LoginScreen.titleLine2, 382, y, 16776960, 0);
                    y += 15;
                    primary.drawCentered(LoginScreen.titleLine3, 382, y, 16776960, 0);
                    y += 15;
                    y += 10;
                    primary.drawLeft(LoginStrings.TEXT_PROMPT, 272, y, 16777215, 0);
                    int maxWidth = 200;
                    String visible = LoginScreen.username;
                    // Trims from the front, so the end of the name, where the cursor is appended,
                    // stays within 200 pixels.
                    for (; primary.getTextWidth(visible) > maxWidth; visible = visible.substring(1))
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                    }
                    // Scaled focusedField 0 puts the cursor on the name row and 1 puts it on the
                    // code row; any other value shows neither.
                    boolean showCursor = 0 == 1427169305 * LoginScreen.focusedField;
                    boolean blinkOn;
                    // The cursor shows on cycles whose scaled value modulo 40 is below 20, giving
                    // 20 cycles on and 20 off.
                    if (1392918005 * client.cycle % 40 < 20)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        blinkOn = true;
                    }
                    else
                    {
                        blinkOn = false;
                    }
                    String inputLine;
                    if (showCursor & blinkOn)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        // The cursor text is preceded by a colour tag for 16776960, so it draws in
                        // a different colour from the white input text.
                        inputLine = ColorTags.colorTag(16776960, 116680332) + Formatting.cursorText;
                    }
                    else
                    {
                        inputLine = "";
                    }
                    primary.drawLeft(TextWrapper.escapeTags(visible) + inputLine, 312, y, 16777215, 0);
                    y += 15;
                    boolean codeCursor;
                    if (1427169305 * LoginScreen.focusedField == 1)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        codeCursor = true;
                    }
                    else
                    {
                        codeCursor = false;
                    }
                    boolean codeBlink;
                    if (1392918005 * client.cycle % 40 < 20)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        codeBlink = true;
                    }
                    else
                    {
                        codeBlink = false;
                    }
                    String codeInput = codeCursor & codeBlink ? ColorTags.colorTag(16776960, 1448219021) + Formatting.cursorText : "";
                    primary.drawLeft(LoginStrings.TEXT_CODE_PREFIX + StringUtil.maskChars(LoginScreen.password) + codeInput, 274, y, 16777215, 0);
                    y += 15;
                    int submitX = 302;
                    int submitY = 321;
                    TileRotation.titleButtonSprite.draw(submitX - 73, submitY - 20);
                    // Unlike the state 0 buttons, these labels use drawCentered at the button
                    // centre with a 5-pixel baseline drop rather than drawInBox.
                    primary.drawCentered(LoginStrings.TEXT_CONFIRM, submitX, submitY + 5, 16777215, 0);
                    int backX = 462;
                    TileRotation.titleButtonSprite.draw(backX - 73, submitY - 20);
                    primary.drawCentered(LoginStrings.TEXT_BACK, backX, 5 + submitY, 16777215, 0);
                }
                else if (3 == -640240977 * LoginScreen.screenState)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    // The heading sits at y 211, the options follow at 15-pixel steps from y 236,
                    // and a single back button is centred at x 382.
                    primary.drawCentered(LoginStrings.TEXT_SELECT, 382, 211, 16776960, 0);
                    int y = 236;
                    primary.drawCentered(LoginStrings.TEXT_OPTION_ONE, 382, y, 16777215, 0);
                    y += 15;
                    primary.drawCentered(LoginStrings.TEXT_OPTION_TWO, 382, y, 16777215, 0);
                    y += 15;
                    primary.drawCentered(LoginStrings.TEXT_OPTION_THREE, 382, y, 16777215, 0);
                    y += 15;
                    primary.drawCentered(LoginStrings.TEXT_OPTION_FOUR, 382, y, 16777215, 0);
                    y += 15;
                    int backX = 382;
                    int backY = 321;
                    TileRotation.titleButtonSprite.draw(backX - 73, backY - 20);
                    primary.drawCentered(LoginStrings.TEXT_BACK, backX, 5 + backY, 16777215, 0);
                }
            }

            // Runs only when pendingShake, times 516906057, is positive. That value becomes
            // intensity, the number of rows the field advances this time. heatMap is read as 128
            // cells wide and size = 256 rows tall.
            if (LoginScreen.pendingShake * 516906057 > 0)
            {
                if (dummy >= -32181928)
                {
                    throw new IllegalStateException();
                }
                int intensity = 516906057 * LoginScreen.pendingShake;
                int size = 256;
                LoginScreen.waveOffset += 2043148672 * intensity;
                // Once the scaled noise offset passes the table length, it is pulled back by a
                // scaled table length. One of 12 ByteUtil.runeSprites entries, picked at random,
                // is then passed to TitleAssets.play, so that array needs at least 12 entries.
                if (1439867195 * LoginScreen.waveOffset > noiseTable.length)
                {
                    if (dummy >= -32181928)
                    {
                        return;
                    }
                    LoginScreen.waveOffset -= noiseTable.length * 586387443;
                    int selection = (int) (Math.random() * 12.0);
                    TitleAssets.play(ByteUtil.runeSprites[selection], 368078693);
                }
                int pos1 = 0;
                int start = 128 * intensity;
                int end = (size - intensity) * 128;
                // Moves every cell up by intensity rows while lowering it. Each value is read from
                // intensity rows below, reduced by intensity times a noise sample divided by 6,
                // and floored at 0. With intensity 2, a cell reads 256 entries ahead, and a noise
                // value of 30 removes 10. The mask keeps the noise index inside the table as the
                // offset grows.
                for (int i = 0; i < end; i++)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    int sample = FireEffect.heatMap[pos1 + start] - intensity * noiseTable[LoginScreen.waveOffset * 1439867195 + pos1 & noiseTable.length - 1] / 6;
                    if (sample < 0)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        sample = 0;
                    }
                    FireEffect.heatMap[pos1++] = sample;
                }
                // Refills the bottom intensity rows. Cells with x from 11 to 117 each become 255
                // with a 50 percent chance and 0 otherwise, and columns 0 to 10 and 118 to 127 are
                // set to 0 every time.
                for (int y = size - intensity; y < size; y++)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    int pos2 = 128 * y;
                    for (int x = 0; x < 128; x++)
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                        if ((int) (Math.random() * 100.0) < 50)
                        {
                            if (dummy >= -32181928)
                            {
                                throw new IllegalStateException();
                            }
                            if (x > 10)
                            {
                                if (dummy >= -32181928)
                                {
                                    throw new IllegalStateException();
                                }
                                if (x < 118)
                                {
                                    if (dummy >= -32181928)
                                    {
                                        throw new IllegalStateException();
                                    }
                                    FireEffect.heatMap[x + pos2] = 255;
                                    continue;
                                }
                            }
                        }
                        FireEffect.heatMap[x + pos2] = 0;
                    }
                }
                // Both effect timers count down by a scaled intensity on each update. A new timer
                // can start only when both sit at exactly 0.
                if (1399175755 * LoginScreen.effectTimerA > 0)
                {
                    if (dummy >= -32181928)
                    {
                        return;
                    }
                    LoginScreen.effectTimerA -= 143064460 * intensity;
                }
                if (-564209581 * LoginScreen.effectTimerB > 0)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    LoginScreen.effectTimerB -= intensity * -906711188;
                }
                if (LoginScreen.effectTimerA * 1399175755 == 0)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    if (-564209581 * LoginScreen.effectTimerB == 0)
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                        // 2000 / intensity is integer division. With intensity 2, value ranges
                        // from 0 to 999: 0 starts timer A and 1 starts timer B, each with odds of
                        // one in 1000 per update.
                        int value = (int) (Math.random() * (2000 / intensity));
                        if (value == 0)
                        {
                            if (dummy >= -32181928)
                            {
                                throw new IllegalStateException();
                            }
                            LoginScreen.effectTimerA = -2030203904;
                        }
                        if (1 == value)
                        {
                            LoginScreen.effectTimerB = -189830144;
                        }
                    }
                }
                int idx;
                // Scrolls waveBuffer left by intensity entries, so the buffer must hold at least
                // 256 values.
                for (idx = 0; idx < size - intensity; idx++)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    LoginScreen.waveBuffer[idx] = LoginScreen.waveBuffer[idx + intensity];
                }
                for (idx = size - intensity; idx < size; idx++)
                {
                    if (dummy >= -32181928)
                    {
                        return;
                    }
                    // Fills the freed tail with three sines of the phase, divided by 14, 15 and
                    // 16, with amplitudes 16, 14 and 12. Each value therefore lies within -42 to
                    // 42, and the phase changes by a fixed step per new entry.
                    LoginScreen.waveBuffer[idx] = (int) (Math.sin(-1932787127 * LoginScreen.wavePhase / 14.0) * 16.0 + Math.sin(-1932787127 * LoginScreen.wavePhase / 15.0) * 14.0 + Math.sin(LoginScreen.wavePhase * -1932787127 / 16.0) * 12.0);
                    LoginScreen.wavePhase -= 2047635463;
                }
                LoginScreen.rainCounter += -2050629841 * intensity;
                // The blur radius is intensity plus the cycle's low bit, halved. Intensity 1 blurs
                // with radius 1 on odd cycles and not at all on even ones, while intensity 3 gives
                // radius 1 or 2.
                int offset = (intensity + (1392918005 * client.cycle & 1)) / 2;
                if (offset > 0)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    int i;
                    // Scatters sparks of value 192 at random cells in rows 128 to 255 and columns
                    // 2 to 125. rainCounter builds up with intensity on every update but is spent
                    // and cleared only here, so sparks appear only on updates that blur.
                    for (i = 0; i < LoginScreen.rainCounter * 81923292; i++)
                    {
                        int qx = (int) (Math.random() * 124.0) + 2;
                        int qy = (int) (Math.random() * 128.0) + 128;
                        int idx2 = (qy << 7) + qx;
                        FireEffect.heatMap[idx2] = 192;
                    }
                    LoginScreen.rainCounter = 0;
                    // horizontal box blur
                    for (i = 0; i < size; i++)
                    {
                        // Keeps a running sum along each row into blurBuffer. The sum adds the
                        // cell offset places to the right and drops the cell offset + 1 places to
                        // the left. Each output divides by the full window of 2 * offset + 1 cells
                        // even near the row ends, where fewer cells were summed, so values taper
                        // toward the edges.
                        int acc = 0;
                        int row = i * 128;
                        int cx;
                        for (cx = -offset; cx < 128; cx++)
                        {
                            if (dummy >= -32181928)
                            {
                                throw new IllegalStateException();
                            }
                            if (cx + offset < 128)
                            {
                                acc += FireEffect.heatMap[cx + row + offset];
                            }
                            if (cx - (1 + offset) >= 0)
                            {
                                if (dummy >= -32181928)
                                {
                                    throw new IllegalStateException();
                                }
                                acc -= FireEffect.heatMap[cx + row - (offset + 1)];
                            }
                            if (cx >= 0)
                            {
                                if (dummy >= -32181928)
                                {
                                    throw new IllegalStateException();
                                }
                                LoginScreen.blurBuffer[cx + row] = acc / (1 + 2 * offset);
                            }
                        }
                    }
                    // vertical box blur
                    for (i = 0; i < 128; i++)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        // Runs the same sum down each column of blurBuffer and writes the result
                        // back into heatMap, so the compositing below and the next update see the
                        // blurred field.
                        int acc = 0;
                        int cy;
                        for (cy = -offset; cy < size; cy++)
                        {
                            int row2 = 128 * cy;
                            if (cy + offset < size)
                            {
                                if (dummy >= -32181928)
                                {
                                    return;
                                }
                                acc += LoginScreen.blurBuffer[128 * offset + (i + row2)];
                            }
                            if (cy - (1 + offset) >= 0)
                            {
                                acc -= LoginScreen.blurBuffer[row2 + i - (1 + offset) * 128];
                            }
                            if (cy >= 0)
                            {
                                FireEffect.heatMap[row2 + i] = acc / (offset * 2 + 1);
                            }
                        }
                    }
                }
                // Cleared after every step that reads intensity, so the field advances again only
                // when pendingShake is set anew.
                LoginScreen.pendingShake = 0;
            }
            // Fills lookupTable with one colour per heat value from 0 to 255. While timer A runs,
            // redPalette is blended toward and back from WorldLoader.sortKeys; while timer B runs,
            // the same is done with RequestWorker.indexBuffer. Timer A wins when both are
            // positive.
            int paletteSize = 256;
            int hi;
            if (LoginScreen.effectTimerA * 1399175755 > 0)
            {
                for (hi = 0; hi < paletteSize; hi++)
                {
                    // With t as the scaled timer, values above 768 pass the weight 1024 - t to
                    // Raster.blend, so t = 900 gives 124. Values from 768 down to 257 use the
                    // other palette as it stands. At 256 and below, the weight 256 - t rises again
                    // as t counts down.
                    if (1399175755 * LoginScreen.effectTimerA > 768)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        WorldTileHelper.lookupTable[hi] = Raster.blend(ByteUtil.redPalette[hi], WorldLoader.sortKeys[hi], 1024 - LoginScreen.effectTimerA * 1399175755);
                    }
                    else if (LoginScreen.effectTimerA * 1399175755 > 256)
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                        WorldTileHelper.lookupTable[hi] = WorldLoader.sortKeys[hi];
                    }
                    else
                    {
                        WorldTileHelper.lookupTable[hi] = Raster.blend(WorldLoader.sortKeys[hi], ByteUtil.redPalette[hi], 256 - 1399175755 * LoginScreen.effectTimerA);
                    }
                }
            }
            else if (-564209581 * LoginScreen.effectTimerB > 0)
            {
                if (dummy >= -32181928)
                {
                    throw new IllegalStateException();
                }
                for (hi = 0; hi < paletteSize; hi++)
                {
                    if (LoginScreen.effectTimerB * -564209581 > 768)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        WorldTileHelper.lookupTable[hi] = Raster.blend(ByteUtil.redPalette[hi], RequestWorker.indexBuffer[hi], 1024 - LoginScreen.effectTimerB * -564209581);
                    }
                    else if (LoginScreen.effectTimerB * -564209581 > 256)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        WorldTileHelper.lookupTable[hi] = RequestWorker.indexBuffer[hi];
                    }
                    else
                    {
                        WorldTileHelper.lookupTable[hi] = Raster.blend(RequestWorker.indexBuffer[hi], ByteUtil.redPalette[hi], 256 - LoginScreen.effectTimerB * -564209581);
                    }
                }
            }
            else
            {
                // With no timer running, redPalette is copied entry by entry.
                for (hi = 0; hi < paletteSize; hi++)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    WorldTileHelper.lookupTable[hi] = ByteUtil.redPalette[hi];
                }
            }
            Raster.fillRectAlt(0, 9, 128, 7 + paletteSize);
            TitleAssets.backBuffer.drawPlain(0, 0);
            Raster.resetClip();
            hi = 0;
            // 6885 is 9 * 765, the start of row 9 on the 765-pixel-wide surface. The 254 heat
            // rows, read from the top of heatMap, therefore land on surface rows 9 to 262.
            int destP = 6885;
            int row;
            for (row = 1; row < paletteSize - 1; row++)
            {
                if (dummy >= -32181928)
                {
                    throw new IllegalStateException();
                }
                // Each row's shift is its waveBuffer value faded by (256 - row) / 256, so upper
                // rows move most, plus 22, floored at 0. The source skips waveOffset cells while
                // the destination starts at column 0. The row's content thus moves left, dropping
                // its leftmost waveOffset cells, and the closing step realigns both pointers to
                // the next row.
                int waveOffset = LoginScreen.waveBuffer[row] * (paletteSize - row) / paletteSize + 22;
                if (waveOffset < 0)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    waveOffset = 0;
                }
                hi += waveOffset;
                for (int col = waveOffset; col < 128; col++)
                {
                    if (dummy >= -32181928)
                    {
                        return;
                    }
                    int sample = FireEffect.heatMap[hi++];
                    if (sample != 0)
                    {
                        if (dummy >= -32181928)
                        {
                            throw new IllegalStateException();
                        }
                        int colour = WorldTileHelper.lookupTable[sample];
                        int present = SurfaceHolder.drawSurface.pixels[destP];
                        // Alpha-blends with the heat value as alpha out of 256. Green is masked
                        // alone and red and blue together, so two channels share one multiply
                        // without their products overlapping, before the sum shifts right by 8.
                        // Sample 128 with colour 0x00FF00 over black gives green (0xFF00 * 128 &
                        // 0xFF0000) >> 8 = 0x7F00. A zero sample leaves the pixel as it was.
                        SurfaceHolder.drawSurface.pixels[destP++] = ((present & 65280) * (256 - sample) + sample * (colour & 65280) & 16711680) + ((present & 16711935) * (256 - sample) + sample * (colour & 16711935) & -16711936) >> 8;
                    }
                    else
                    {
                        destP++;
                    }
                }
                destP += waveOffset + 765 - 128;
            }
            Raster.fillRectAlt(637, 9, 765, 7 + paletteSize);
            Cp1252Codec.cacheHolder.drawPlain(382, 0);
            Raster.resetClip();
            int srcP = 0;
            // 7546 is row 9 at column 661, the start of a 103-pixel band on the right side of the
            // surface.
            destP = 7546;
            for (row = 1; row < paletteSize - 1; row++)
            {
                if (dummy >= -32181928)
                {
                    throw new IllegalStateException();
                }
                // Here the wave offset carries no +22 bias and no floor, and it moves the
                // destination start instead. length = 103 - waveOffset keeps every row ending at
                // the same column: for waveOffset -10, the row starts at column 651 and draws 113
                // cells. Source cells past length are skipped, so the source still advances 128
                // per row.
                int waveOffset = ((paletteSize - row) * LoginScreen.waveBuffer[row] / paletteSize);
                int length = 103 - waveOffset;
                destP += waveOffset;
                for (int col = 0; col < length; col++)
                {
                    int sampleA = FireEffect.heatMap[srcP++];
                    if (0 != sampleA)
                    {
                        if (dummy >= -32181928)
                        {
                            return;
                        }
                        int colourA = WorldTileHelper.lookupTable[sampleA];
                        int existingA = SurfaceHolder.drawSurface.pixels[destP];
                        SurfaceHolder.drawSurface.pixels[destP++] = ((colourA & 65280) * sampleA + (existingA & 65280) * (256 - sampleA) & 16711680) + ((256 - sampleA) * (existingA & 16711935) + sampleA * (colourA & 16711935) & -16711936) >> 8;
                    }
                    else
                    {
                        destP++;
                    }
                }
                destP += 765 - length - waveOffset;
                srcP += 128 - length;
            }
            // Picks entry 1 when Preferences.options.secondFlag is set and entry 0 otherwise,
            // drawn at (725, 463).
            ClientActions.entries[Preferences.options.secondFlag ? 1 : 0].draw(725, 463);
            // The world button appears only past state 5 and for language 0. Its sprite is loaded
            // on the first such frame, which draws nothing, and is drawn from the next frame on.
            if (1946484663 * client.gameState > 5)
            {
                if (dummy >= -32181928)
                {
                    throw new IllegalStateException();
                }
                if (client.language * 1076739199 == 0)
                {
                    if (dummy >= -32181928)
                    {
                        throw new IllegalStateException();
                    }
                    if (SequenceTable.cacheEntry != null)
                    {
                        int buttonX = 5;
                        int buttonY = 463;
                        int buttonW = 100;
                        int buttonH = 35;
                        SequenceTable.cacheEntry.draw(buttonX, buttonY);
                        // The world label is centred at x 55 on baseline 478, and the second line
                        // at baseline 492 shows TEXT_YES when CacheEntry2.tableReader is set and
                        // TEXT_NO otherwise.
                        primary.drawCentered(LoginStrings.TEXT_WORLD + " " + -988196861 * client.worldId, buttonX + buttonW / 2, buttonH / 2 + buttonY - 2, 16777215, 0);
                        if (null != CacheEntry2.tableReader)
                        {
                            outline.drawCentered(LoginStrings.TEXT_YES, buttonW / 2 + buttonX, buttonH / 2 + buttonY + 12, 16777215, 0);
                        }
                        else
                        {
                            outline.drawCentered(LoginStrings.TEXT_NO, buttonW / 2 + buttonX, buttonH / 2 + buttonY + 12, 16777215, 0);
                        }
                    }
                    else
                    {
                        SequenceTable.cacheEntry = ObjectDefinition.loadSprite(ArchiveIndex.archive8, "sl_button", "", (short) 4959);
                    }
                }
            }
            try
            {
                // Presents the finished frame, or asks the canvas to repaint if drawing to it
                // fails.
                Graphics graphics = HslColour.canvas.getGraphics();
                SurfaceHolder.drawSurface.draw(graphics, 0, 0, (byte) 118);
            }
            catch (Exception e)
            {
                HslColour.canvas.repaint();
            }
        }
        catch (RuntimeException e)
        {
            // Runtime failures, including the guard exceptions above, are rethrown wrapped by
            // client.wrapException with a fixed label for this method.
            throw client.wrapException(e, new StringBuilder().append("b.q(").append(')').toString());
        }
    }

    /**
     * Construction always fails: the body throws an Error, which the RuntimeException handler does
     * not catch, so the class is reached only through its static members.
     */
    SceneRenderer() throws Throwable
    {
        try
        {
            throw new Error();
        }
        catch (RuntimeException e)
        {
            throw client.wrapException(e, new StringBuilder().append("b.<init>(").append(')').toString());
        }
    }

    /**
     * Marks one tile at (swCol, swRow) on a level in three layers: wall, then game object, then
     * ground decoration. Each is looked up from client.scene by a tag, where 0 means none. If a
     * definition names a sprite, that sprite is drawn centred on the object's footprint; otherwise
     * walls and type 9 objects are written as pixels. Each dummy guard throws or returns only when
     * dummy equals -809404331, so any other value lets the drawing run.
     */
    static final void renderTileObjects(int level, int swCol, int swRow, int colEast, int colWest, final int dummy)
    {
        try
        {
            int wallId = client.scene.getWallKey(level, swCol, swRow);
            int type;
            FrameCache definition;
            int[] buf;
            int x;
            if (wallId != 0)
            {
                if (dummy == -809404331)
                {
                    throw new IllegalStateException();
                }
                type = client.scene.getObjectConfig(level, swCol, swRow, wallId);
                // Bits 6 and 7 of the config give the rotation, 0 to 3, and the low 5 bits give
                // the shape type.
                int angle = type >> 6 & 3;
                int object = type & 0x1f;
                // A positive tag selects colWest and a negative one colEast.
                int colour = colEast;
                if (wallId > 0)
                {
                    if (dummy == -809404331)
                    {
                        throw new IllegalStateException();
                    }
                    colour = colWest;
                }
                buf = CacheIndex.cacheOwner.pixels;
                // Finds the tile's 4 by 4 cell inside a 48-pixel margin, where 24624 = 48 * 512 +
                // 48, with rows flipped so a higher swRow lies nearer the top. For example, swCol
                // 10 and swRow 20 give 24624 + 40 + 83 * 2048 = 194648, which is row 380, column
                // 88.
                x = 24624 + swCol * 4 + (103 - swRow) * 2048;
                // Bits 14 to 28 of the tag give the definition id.
                definition = RequestWorker.loadDefinition(wallId >> 14 & 0x7fff, (byte) 103);
                if (-1 != 96715669 * definition.entryId)
                {
                    IndexedSprite sprite = Cp1252Codec.cacheArray[96715669 * definition.entryId];
                    if (sprite != null)
                    {
                        if (dummy == -809404331)
                        {
                            throw new IllegalStateException();
                        }
                        // Centres the sprite on the footprint horizontally from 48 + 4 * swCol.
                        // Vertically it starts at 48 + (104 - swRow - height) * 4, the top of a
                        // footprint extending upward from the tile, which matches the flipped row
                        // order of the pixel path.
                        int cx = (definition.sizeX * -1895064268 - sprite.width) / 2;
                        int cy = (definition.sizeY * -425432812 - sprite.height) / 2;
                        sprite.draw(48 + 4 * swCol + cx, 48 + (104 - swRow - 2041125445 * definition.sizeY) * 4 + cy);
                    }
                }
                else
                {
                    // straight wall segments for wall types 0 and 2
                    straight:
                    {
                        if (0 != object)
                        {
                            if (object != 2)
                            {
                                break straight;
                            }
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                        }
                        // Offsets of 512, 1024 and 1536 step down one, two and three pixel rows.
                        // Rotation 0 fills the left column, 1 the top row, 2 the right column and
                        // 3 the bottom row.
                        if (0 == angle)
                        {
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                            buf[x] = colour;
                            buf[x + 512] = colour;
                            buf[1024 + x] = colour;
                            buf[x + 1536] = colour;
                        }
                        else if (angle == 1)
                        {
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                            buf[x] = colour;
                            buf[1 + x] = colour;
                            buf[2 + x] = colour;
                            buf[x + 3] = colour;
                        }
                        else if (2 == angle)
                        {
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                            buf[x + 3] = colour;
                            buf[3 + x + 512] = colour;
                            buf[3 + x + 1024] = colour;
                            buf[x + 3 + 1536] = colour;
                        }
                        else if (angle == 3)
                        {
                            buf[1536 + x] = colour;
                            buf[x + 1536 + 1] = colour;
                            buf[x + 1536 + 2] = colour;
                            buf[3 + x + 1536] = colour;
                        }
                    }
                    // Type 3 marks a single corner pixel: rotation 0 the top left, 1 the top
                    // right, 2 the bottom right and 3 the bottom left.
                    if (3 == object)
                    {
                        if (0 == angle)
                        {
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                            buf[x] = colour;
                        }
                        else if (1 == angle)
                        {
                            buf[3 + x] = colour;
                        }
                        else if (angle == 2)
                        {
                            if (dummy == -809404331)
                            {
                                return;
                            }
                            buf[1536 + (3 + x)] = colour;
                        }
                        else if (3 == angle)
                        {
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                            buf[1536 + x] = colour;
                        }
                    }
                    // Type 2 adds the side that the next rotation would give, so together with the
                    // block above it draws an L. Rotation 0 yields left column plus top row, 1 top
                    // plus right, 2 right plus bottom, and 3 bottom plus left.
                    if (2 == object)
                    {
                        if (dummy == -809404331)
                        {
                            throw new IllegalStateException();
                        }
                        if (angle == 3)
                        {
                            if (dummy == -809404331)
                            {
                                return;
                            }
                            buf[x] = colour;
                            buf[x + 512] = colour;
                            buf[1024 + x] = colour;
                            buf[1536 + x] = colour;
                        }
                        else if (0 == angle)
                        {
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                            buf[x] = colour;
                            buf[x + 1] = colour;
                            buf[2 + x] = colour;
                            buf[3 + x] = colour;
                        }
                        else if (angle == 1)
                        {
                            buf[x + 3] = colour;
                            buf[512 + (3 + x)] = colour;
                            buf[1024 + (x + 3)] = colour;
                            buf[1536 + (x + 3)] = colour;
                        }
                        else if (angle == 2)
                        {
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                            buf[1536 + x] = colour;
                            buf[x + 1536 + 1] = colour;
                            buf[2 + (x + 1536)] = colour;
                            buf[3 + (1536 + x)] = colour;
                        }
                    }
                }
            }
            // Reuses wallId for the game-object tag, and the same config and definition decoding
            // follows.
            wallId = client.scene.getGameObjectTag(level, swCol, swRow);
            diagonal:
            {
                if (wallId != 0)
                {
                    if (dummy == -809404331)
                    {
                        throw new IllegalStateException();
                    }
                    type = client.scene.getObjectConfig(level, swCol, swRow, wallId);
                    int angle = type >> 6 & 3;
                    int object = type & 0x1f;
                    definition = RequestWorker.loadDefinition(wallId >> 14 & 0x7fff, (byte) 10);
                    if (definition.entryId * 96715669 != -1)
                    {
                        IndexedSprite ic = Cp1252Codec.cacheArray[96715669 * definition.entryId];
                        if (null != ic)
                        {
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                            x = (-1895064268 * definition.sizeX - ic.width) / 2;
                            int yx = (-425432812 * definition.sizeY - ic.height) / 2;
                            ic.draw(x + (48 + 4 * swCol), 4 * (104 - swRow - 2041125445 * definition.sizeY) + 48 + yx);
                        }
                    }
                    else if (object == 9)
                    {
                        // Type 9 without a sprite draws a 4-pixel diagonal, in 15597568 for a
                        // positive tag and 15658734 otherwise.
                        x = 15658734;
                        if (wallId > 0)
                        {
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                            x = 15597568;
                        }
                        buf = CacheIndex.cacheOwner.pixels;
                        int cseg = 4 * swCol + 24624 + (103 - swRow) * 2048;
                        // Rotations 1 and 3 step +513 per row, from top left to bottom right.
                        // Rotations 0 and 2 fall through to the other diagonal, from bottom left
                        // to top right.
                        if (angle != 0)
                        {
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                            if (angle != 2)
                            {
                                buf[cseg] = x;
                                buf[1 + (512 + cseg)] = x;
                                buf[1024 + cseg + 2] = x;
                                buf[cseg + 1536 + 3] = x;
                                break diagonal;
                            }
                            if (dummy == -809404331)
                            {
                                throw new IllegalStateException();
                            }
                        }
                        buf[1536 + cseg] = x;
                        buf[1 + (cseg + 1024)] = x;
                        buf[2 + (512 + cseg)] = x;
                        buf[cseg + 3] = x;
                    }
                }
            }
            // Ground decorations are drawn only as sprites, so one whose definition names no
            // sprite leaves no mark.
            int decoration = client.scene.getGroundDecorationTag(level, swCol, swRow);
            if (decoration != 0)
            {
                definition = RequestWorker.loadDefinition(decoration >> 14 & 0x7fff, (byte) 119);
                if (96715669 * definition.entryId != -1)
                {
                    if (dummy == -809404331)
                    {
                        throw new IllegalStateException();
                    }
                    IndexedSprite image = Cp1252Codec.cacheArray[definition.entryId * 96715669];
                    if (image != null)
                    {
                        if (dummy == -809404331)
                        {
                            throw new IllegalStateException();
                        }
                        x = (definition.sizeX * -1895064268 - image.width) / 2;
                        int y2 = (-425432812 * definition.sizeY - image.height) / 2;
                        image.draw(x + (48 + swCol * 4), y2 + (48 + (104 - swRow - 2041125445 * definition.sizeY) * 4));
                    }
                }
            }
        }
        catch (RuntimeException e)
        {
            // Runtime failures are rethrown wrapped by client.wrapException with a fixed label for
            // this method.
            throw client.wrapException(e, new StringBuilder().append("b.ae(").append(')').toString());
        }
    }
}
