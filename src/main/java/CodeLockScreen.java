/*
 * Runs a code-lock mini-game in which a random number of digitCount digits rolls into boxes. Each
 * finished roll adds a strike. Between rolls the player may accept the number, and the fifth
 * strike accepts it automatically. The accepted value becomes a 0–99 score passed to
 * game.finishInterview. loadStep must run steps 1 to 5 in order, because step 5 measures sprites
 * acquired in steps 2 and 4. After that, update advances the phase machine once per frame and
 * paint draws from the same fields, while a tutorial page, if enabled, pauses the phases until
 * dismissed.
 */
import javax.microedition.lcdui.Graphics;

public final class CodeLockScreen implements Drawable
{
    private GameScreen game;
    private int difficulty;
    private SpriteSheet panel;
    private SpriteSheet widePanel;
    private SpriteSheet lowerPanel;
    private SpriteSheet narrowPanel;
    private SpriteSheet lamps[];
    private SpriteSheet arrows[];
    private SpriteSheet attemptMarks;
    private SpriteSheet rollingDigit;
    private int panelX;
    private int centerX;
    private int panelY;
    private int clipX;
    private int clipY;
    private int clipWidth;
    private int clipHeight;
    private int lowerPanelX;
    private int lowerPanelY;
    private int hintY;
    private boolean wideLayout;
    /**
     * Pixel offsets of the arrow from panelX/panelY, one row per arrowState; paint reads a row
     * only while arrowState is below 3.
     */
    private int defaultArrowOffsets[][] =
    {
        {
            44, 6
        }, {
            44, 6
        }, {
            44, 6
        }, {
            54, 38
        }
    };
    /**
     * Set in loadStep step 3, for difficulty 0, to the default offset table.
     */
    private int arrowOffsets[][];
    /**
     * 0 or 1 while flickering, toggled by XOR in update; fixed at 2 once the number is accepted,
     * which selects lamps[2].
     */
    private int lampState;
    private int lampTimer;
    private int arrowState;
    private int arrowTimer;
    private boolean numberAccepted;
    /**
     * 0 while digits roll, 1 while an offer message slides across, 2 after acceptance while the
     * score countdown runs.
     */
    private int phase;
    private int phaseTimer;
    /**
     * Counts completed rolls, shown as filled attempt marks; reaching 5 forces acceptance.
     */
    private int strikes;
    private int digitCount;
    private int offeredNumber;
    /**
     * In phase 0 this counts update calls since the roll began; in phase 1 it is the x position of
     * the sliding message, starting at the screen width and falling 5 per update.
     */
    private int tickCount;
    /**
     * Negative text width, so phase 1 ends only once the message has moved fully past the left
     * edge.
     */
    private int slideLimit;
    private int acceptLabelWidth;
    private boolean showTutorial;

    public CodeLockScreen(GameScreen gamescreen)
    {
        lamps = new SpriteSheet[4];
        arrows = new SpriteSheet[3];
        game = gamescreen;
    }

    public final void press()
    {
        // Only in phase 1, a touch in the bottom-left strip where the accept label and its
        // blinking mark are drawn posts command 4128.
        if(phase == 1 && game.hitRect(0, GameCanvas2.screenHeight - 16 - 5, acceptLabelWidth + 4 + 6, GameCanvas2.screenHeight))
            GameCanvas2.pendingCommand = 4128;
    }

    public final void loadStep(int step)
    {
        switch(step)
        {
        case 1:
        {
            difficulty = game.gameState.interviewDifficulty;
            if(game.miniGameMode == 3)
            {
                wideLayout = true;
            } else
            {
                wideLayout = false;
            }
            phase = 0;
            phaseTimer = 2000;
            strikes = 0;
            numberAccepted = false;
            arrowState = 0;
            arrowTimer = 100;
            lampState = 0;
            lampTimer = 200;
            // Column 3 of the place row minus 4; for example, a value of 8 gives 4 digits.
            digitCount = (game.placeTable[game.selectedPlace][3] - 7) + 1 + 1 + 1;
            // random code with digitCount digits
            int j = 1;
            for(int k = 0; k < digitCount; k++)
                j *= 10;

            // With digitCount 6, j is 1,000,000, so a high part of 1..999 and a low part of 1..999
            // give numbers like 452317 whose last three digits are never 000; up to five digits,
            // 1..j-1 is drawn at once, and short values are painted with leading zeros.
            if(digitCount > 5)
            {
                offeredNumber = game.randomRange(1, j / 1000 - 1);
                offeredNumber = offeredNumber * 1000 + game.randomRange(1, 999);
            } else
            {
                offeredNumber = game.randomRange(1, j - 1);
            }
            tickCount = 0;
            slideLimit = -game.getTextWidth(2, GameCanvas2.getWord(323));
            acceptLabelWidth = game.getTextWidth(1, GameCanvas2.getWord(322));
            break;
        }

        case 2:
            panel = GameScene.acquire(48, 8192);
            if(wideLayout)
            {
                lowerPanel = GameScene.acquire(50, 8192);
                widePanel = GameScene.acquireDefault(49);
            } else
            {
                narrowPanel = GameScene.acquireDefault(51);
            }
            lamps[0] = GameScene.acquireDefault(52);
            lamps[1] = GameScene.acquireDefault(53);
            lamps[2] = GameScene.acquireDefault(54);
            lamps[3] = GameScene.acquireDefault(58);
            break;

        case 3:
            switch(difficulty)
            {
            case 0:
                arrows[0] = GameScene.acquireDefault(55);
                arrowOffsets = defaultArrowOffsets;
                break;
            }
            break;

        case 4:
            attemptMarks = GameScene.acquire(56, 4);
            rollingDigit = GameScene.acquire(57, 4);
            showTutorial = game.gameState.shouldShowTip(14);
            if(showTutorial)
            {
                game.loadImage(83);
                String s = GameCanvas2.getWord(422) + (wideLayout ? GameCanvas2.getWord(324) : GameCanvas2.getWord(325)) + GameCanvas2.getWord(423);
                game.setLinesFromText(s);
            }
            break;

        case 5:
        {
            int dialogHeight;
            // Free height between a 38 px top band and a 16 px bottom band, clamped at 0; for
            // example, screen 208 and panel 60 give 94, so panelY is 38 + 47 = 85.
            dialogHeight = (GameCanvas2.screenHeight - 16 - panel.getPixelHeight()) - 38;
            if(dialogHeight < 0)
                dialogHeight = 0;
            panelY = 38 + (dialogHeight >> 1);
            centerX = GameCanvas2.screenWidth >> 1;
            // The panel is drawn twice, at panelX and again at centerX with flag 512, so the two
            // copies meet at the screen centre.
            panelX = centerX - panel.getPixelWidth();
            if(wideLayout)
            {
                clipWidth = widePanel.getPixelWidth();
                clipHeight = widePanel.getPixelHeight();
                // Subtraction binds before the shift, so this centres the window horizontally.
                clipX = GameCanvas2.screenWidth - clipWidth >> 1;
                clipY = panelY + 3;
                lowerPanelX = centerX - lowerPanel.getPixelWidth();
                lowerPanelY = clipY + clipHeight + 2;
            }
            hintY = panelY + 60;
            // Keeps the attempt-mark row inside the screen bottom.
            if(hintY > GameCanvas2.screenHeight - attemptMarks.getHeight())
                hintY = GameCanvas2.screenHeight - attemptMarks.getHeight();
            break;
        }
        }
    }

    public final void beginPlay()
    {
    	// Softkeys depend on whether the tutorial page is up; update switches them to (0, 8) when
    	// it is dismissed.
    	game.setSoftkeys(showTutorial ? 17 : 0, 8);
    }

    public final void suspend()
    {}

    public final void dispose()
    {
        // Asset 83 is loaded in loadStep step 4, and only when the tutorial is shown.
        game.releaseAsset(83);
        panel = null;
        widePanel = null;
        lowerPanel = null;
        narrowPanel = null;
        for(int i = 0; i < 4; i++)
            lamps[i] = null;

        lamps = null;
        arrows[0] = null;
        arrows = null;
        // Ids 56 and 57 match the frame data acquired for attemptMarks and rollingDigit in step 4.
        SpriteSheet.releaseFrameData(56);
        attemptMarks = null;
        SpriteSheet.releaseFrameData(57);
        rollingDigit = null;
        game = null;
    }

    public final void update(int ms)
    {
        // Lamp and arrow flicker only until a number is accepted; acceptance pins both states at
        // 2.
        if(!this.numberAccepted)
        {
        	this.arrowTimer -= ms;
            if(this.arrowTimer <= 0)
            {
                // XOR toggles between 0 and 1, with a random interval before the next toggle.
                this.arrowState ^= 1;
                this.arrowTimer = this.game.randomRange(400, 1000);
            }
        	this.lampTimer -= ms;
            if(this.lampTimer <= 0)
            {
                this.lampState ^= 1;
                this.lampTimer = this.game.randomRange(200, 400);
            }
        }
        // While the tutorial is up, the phase logic is skipped entirely; the same key mask that
        // accepts in phase 1 dismisses it.
        if(this.showTutorial)
        {
            if((this.game.keysPressed & 0x21020) != 0)
            {
            	this.showTutorial = false;
            	this.game.setSoftkeys(0, 8);
            }
            return;
        }
        switch(this.phase)
        {
        default:
            break;

        case 0:
        	this.phaseTimer -= ms;
            // Digit j1 stops rolling at tick 12+2*j1 and settles 4 ticks later, so the last digit
            // settles at 12+2*digitCount+2. With 4 digits, the strike comes when tickCount reaches
            // 26.
            if(this.tickCount > 12 + (this.digitCount << 1) + 5)
            {
            	this.strikes++;
                if(this.strikes >= 5)
                {
                	this.phase = 2;
                	this.phaseTimer = 2000;
                	this.numberAccepted = true;
                	this.arrowState = 2;
                	this.lampState = 2;
                    return;
                } else
                {
                	this.phase = 1;
                	// The offer message starts at the right edge and moves left.
                	this.tickCount = GameCanvas2.screenWidth;
                    return;
                }
            } else
            {
            	this.tickCount++;
                return;
            }

        case 1:
        	this.tickCount -= 5;
            if(this.tickCount < this.slideLimit)
            {
                // Rolls a fresh number exactly as loadStep step 1 does, then restarts phase 0.
                int j = 1;
                for(int k = 0; k < this.digitCount; k++)
                    j *= 10;

                if(this.digitCount > 5)
                {
                	this.offeredNumber = this.game.randomRange(1, j / 1000 - 1);
                	this.offeredNumber = this.offeredNumber * 1000 + this.game.randomRange(1, 999);
                } else
                {
                	this.offeredNumber = this.game.randomRange(1, j - 1);
                }
                this.phase = 0;
                this.phaseTimer = 2000;
                this.tickCount = 0;
            }
            // This key test runs even on the tick that restarted the roll, so a press then accepts
            // the freshly generated number.
            if((this.game.keysPressed & 0x21020) != 0)
            {
            	this.phase = 2;
            	this.phaseTimer = 2000;
            	this.numberAccepted = true;
            	this.arrowState = 2;
            	this.lampState = 2;
                return;
            }
            break;

        case 2:
        	this.phaseTimer -= ms;
            if(this.phaseTimer <= 0)
            {
                int l = 1;
                for(int i1 = 0; i1 < this.digitCount; i1++)
                    l *= 10;

                // Keeps the leading two digits as a 0–99 score; for example, 4 digits and 3721
                // give 372100 / 10000 = 37.
                int j1 = ((this.offeredNumber * 100) / l) + 0;
                this.game.finishInterview(j1);
                return;
            }
            break;
        }
    }

    public final void paint(Graphics graphics)
    {
        graphics.setColor(0);
        graphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        graphics.fillRect(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
        // In the wide layout, the panel, lamps and arrow are cropped to the window rectangle;
        // widePanel is drawn over them after the clip is reset.
        if(wideLayout)
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        panel.paint(graphics, panelX, panelY, 0);
        panel.paint(graphics, centerX, panelY, 512);
        // lamps[3] is the base; the current lamp state is drawn on top at the same spot with flag
        // 32.
        lamps[3].paint(graphics, panelX + 9, panelY + 27, 0);
        lamps[lampState].paint(graphics, panelX + 9, panelY + 27, 32);
        if(arrowState < 3)
            arrows[0].paintFrame(graphics, panelX + arrowOffsets[arrowState][0], panelY + arrowOffsets[arrowState][1], arrowState, 0);
        if(wideLayout)
        {
            graphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
            widePanel.paint(graphics, clipX, clipY, 0);
            lowerPanel.paint(graphics, lowerPanelX, lowerPanelY, 0);
            lowerPanel.paint(graphics, centerX, lowerPanelY, 512);
            if(phase == 2)
            {
                graphics.setColor(0);
                graphics.fillRect(28 + clipX, 5 + clipY, 15, 3);
            }
        } else
        {
            narrowPanel.paint(graphics, centerX, panelY + 34, 1);
        }
        game.selectFont(2);
        game.selectTextColors(0);
        game.drawText(graphics, wideLayout ? GameCanvas2.getWord(324) : GameCanvas2.getWord(325), GameCanvas2.screenWidth >> 1, 5, 17);
        if(phase == 2)
        {
            game.selectTextColors(5);
            int dialogY = hintY;
            // Lifts the two 10 px lines by 20 px if they would reach the bottom 16 px band.
            if(dialogY + 20 > GameCanvas2.screenHeight - 16)
                dialogY -= 20;
            game.drawText(graphics, GameCanvas2.getWord(326), GameCanvas2.screenWidth >> 1, dialogY, 17);
            game.drawText(graphics, GameCanvas2.getWord(327), GameCanvas2.screenWidth >> 1, dialogY + 10, 17);
            graphics.setColor(16, 225, 16);
        } else
        {
            // Five marks, 16 px apart, centred in a 70 px span; on a 176 px screen they sit at x
            // 53, 69, 85, 101 and 117, and frame 1 marks each used strike.
            int dotStartX = (GameCanvas2.screenWidth - 30 - 40) >> 1;
            for(int l = 0; l < 5; l++)
                attemptMarks.paintFrame(graphics, dotStartX + (l << 4), hintY, l >= strikes ? 0 : 1, 0);

            game.selectTextColors(0);
            // Box outlines stay grey while any digit is still rolling and turn white afterwards.
            if(phase == 0 && tickCount < 12 + (digitCount << 1))
                graphics.setColor(192, 192, 192);
            else
                graphics.setColor(255, 255, 255);
        }
        // Total width is digitCount*9 plus 2 px gaps (shift binds after subtraction); 4 digits on
        // 176 px give x 67, with boxes at 67, 78, 89 and 100.
        int digitsX = (GameCanvas2.screenWidth - digitCount * 9) - (digitCount - 1 << 1);
        digitsX >>= 1;
        int temp = offeredNumber;
        // Walks boxes from the rightmost while temp%10 peels off the least significant digit, so
        // each digit lands in its own box and missing high digits show as 0.
        for(int j1 = digitCount - 1; j1 >= 0; j1--)
        {
            if(phase == 0 && tickCount < 12 + (j1 << 1))
            {
                // The rolling frame alternates with tick parity.
                rollingDigit.paintFrame(graphics, digitsX + j1 * 11, 25, tickCount % 2, 0);
            } else
            {
                graphics.drawLine(digitsX + j1 * 11, 25, digitsX + 11 * j1 + 9 - 1, 25);
                graphics.drawLine(digitsX + j1 * 11, 37, digitsX + 11 * j1 + 9 - 1, 37);
                graphics.drawLine(digitsX + j1 * 11, 25, digitsX + 11 * j1, 37);
                graphics.drawLine(digitsX + j1 * 11 + 9 - 1, 25, digitsX + 11 * j1 + 9 - 1, 37);
                int i2 = 0;
                // For 4 ticks after its roll, the digit is clipped to the box interior with
                // offsets 10, 5, 0, -1, putting the text at y 12, 17, 22, 23 before it settles at
                // 22: it drops in with a one-pixel overshoot.
                if(phase == 0 && tickCount < 12 + (j1 << 1) + 4)
                {
                    // digit scrolls into its box
                    graphics.setClip(digitsX + j1 * 11, 26, 9, 11);
                    int tmp = tickCount - (12 + (j1 << 1));
                    switch(tmp)
                    {
                    case 0:
                        i2 = 10;
                        break;

                    case 1:
                        i2 = 5;
                        break;

                    case 2:
                        i2 = 0;
                        break;

                    default:
                        i2 = -1;
                        break;
                    }
                }

                game.drawText(graphics, (new StringBuffer()).append("").append(temp % 10).toString(), digitsX + j1 * 11 + 1, 22 - i2, 20);
                if(phase == 0 && tickCount < 12 + (j1 << 1) + 4)
                    graphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
            }
            temp /= 10;
        }

        if(phase == 1)
        {
            int k = 1;
            // The sliding message is drawn only on screens at least 128 px high.
            if(GameCanvas2.screenHeight < 128)
                k = 0;
            if(k != 0)
            {
                game.selectTextColors(5);
                game.drawText(graphics, GameCanvas2.getWord(323), tickCount, hintY + 6, 20);
            }
            game.selectFont(1);
            game.selectTextColors(0);
            game.drawText(graphics, GameCanvas2.getWord(322), 2, GameCanvas2.screenHeight + 3, 36);
            // Java's remainder of a negative number is zero or negative, so 0 - tickCount%2 still
            // yields frame 0 or 1; for example, -3 gives 1.
            attemptMarks.paintFrame(graphics, 4 + acceptLabelWidth, GameCanvas2.screenHeight - 5, tickCount >= 0 ? tickCount % 2 : 0 - tickCount % 2, 2);
        }
        if(showTutorial)
            drawMessageList(graphics);
    }

    private void drawMessageList(Graphics graphics)
    {
        // Tiles the background sprite over the whole screen when it is loaded.
        if(game.sprites[15] != null)
        {
            int w = game.sprites[15].getPixelWidth();
            int h = game.sprites[15].getPixelHeight();
            for(int y = 0; y < GameCanvas2.screenHeight; y += h)
            {
                for(int x = 0; x < GameCanvas2.screenWidth; x += w)
                    game.sprites[15].paint(graphics, x, y, 0);

            }

        }
        int midX = GameCanvas2.screenWidth / 2;
        game.selectFont(2);
        game.selectTextColors(2);
        game.selectTextColors(0);
        int messageCount = game.textLines.size();
        // Centres the lines vertically at 10 px each; 5 lines on a 208 px screen start at y 79.
        int by = (GameCanvas2.screenHeight - messageCount * 10) / 2;
        for(int i = 0; i < messageCount; i++)
        {
            game.drawText(graphics, (String)game.textLines.elementAt(i), midX, by, 17);
            by += 10;
        }

    }
}
