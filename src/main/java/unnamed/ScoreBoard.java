/*
 * Takes a player name for a finished run, stores the score in a per-mode table, and paints either
 * the local tables or the leaderboard. The constructor fills entries from record 1, and start sets
 * the score and a fresh scene. Each paint lays out the name screen and attaches a TextEditor on
 * the first paint, then copies its content into playerName on later paints. A tap on the header's
 * right half passes playerName to addScore, which inserts the score, sorts highest first, saves
 * the whole record and moves GameState on. The static gameOver and scoreSaved flags are set along
 * that path.
 */
package unnamed;

import com.nokia.mid.ui.TextEditor;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import main.GameMIDlet;

/**
 * Keeps two high-score tables of maxEntries slots each, indexed by GameState.gameMode (0 or 1),
 * paints the name-entry and results screens, and stores everything in record 1.
 */
public class ScoreBoard
{
    /**
     * Supplies the leaderboard data and the softkey drawing used by paintResults.
     */
    GameState gameState;
    /**
     * Set to true by pointerPressed once a name has been committed through addScore.
     */
    public static boolean scoreSaved;
    /**
     * Sizes each table when the constructor allocates entries, and also sets the list height in
     * paintResults.
     */
    public static int maxEntries = 8;
    /**
     * Bounds the table loops in loadSavedScores, saveScores, clearScores and hasSavedScores.
     */
    int tabCount = 2;
    /**
     * Indexed as [table][slot], where null marks an empty slot. After addScore, sortEntries keeps
     * the filled slots in descending score order, so the last slot of a full table holds its
     * lowest score.
     */
    private ScoreEntry[][] entries;
    /**
     * Set by start, shown in the score box by paintNameInput, and submitted by pointerPressed.
     */
    public int currentScore = 0;
    private SensorGame view;
    public String name;
    private long startTime ;
    int cursor = 0;
    public static int rowLimit = 5;
    /**
     * These four arrow images are loaded lazily by loadIcons and dropped by releaseIcons.
     */
    public Image rightIdleIcon;
    public Image rightActiveIcon;
    public Image leftActiveIcon;
    public Image leftIdleIcon;
    BaseScene scene;
    /**
     * Non-null only while the name editor is attached, and paintNameInput uses that to decide
     * whether to create it.
     */
    TextEditor textEditor;
    /**
     * These four edit fields are recomputed on every paintNameInput, and createEditor reads them,
     * so the editor takes the geometry of the paint that created it.
     */
    public int editWidth ;
    public int editHeight ;
    public int editX ;
    public int editY ;
    /**
     * Mirrors the editor's text: it is copied on every paint and again in destroyEditor.
     */
    String playerName = "";
    int highlightColor = 0xFF6306;
    int textColor = 0xFF0000;
    Image nameIcon ;
    /**
     * Set to true on each addScore route that goes to the local results screen rather than to
     * state 19.
     */
    public static boolean gameOver ;
    /**
     * Counts the paints drawn with an arrow held down; paintResults clears both arrow flags once
     * the count passes 2.
     */
    int pressCount = 0;
    Image headerImage ;
    /**
     * Stays 0 until paintNameInput loads the header image, so pointerPressed cannot match a tap
     * before the first paint.
     */
    int headerHeight = 0;
    /**
     * Paint counter that drives the caret's visibility in paintNameInput.
     */
    int caretBlink = 10;

    public ScoreBoard(SensorGame view, GameState gameState)
    {
        this.view = view;
        // The array must exist before loadSavedScores runs, because loading writes straight into
        // its slots.
        entries = new ScoreEntry[tabCount][maxEntries];
        this.gameState = gameState;
        loadSavedScores();
    }

    /**
     * scene is assigned only here, and addScore calls scene.setScene on its offline paths, so start
     * must run before a score is added.
     */
    public void start(int currentscore) {
        // Resets the per-run state: the score to offer and an empty name, so an editor created
        // after this starts blank.
        startTime = System.currentTimeMillis();
        currentScore = currentscore;
        playerName = "";
        nameIcon = ImageLoader.getImage(39936);
        scene = new BaseScene();
    }

    public void paint(Graphics g)
    {
        paintNameInput(g);
    }

    /**
     * Returns true if the table has a null slot, or if it is full and newScore is strictly above
     * the last slot's score. For example, with a full table whose last slot holds 100, a new score
     * of 100 gives false and 101 gives true.
     */
    public boolean canAddScore(int newScore, int table)
    {
        boolean freeSlotFound = false;
        // check for free spot
        for (int i = 0;i<maxEntries;i++)
        {
            if (entries[table][i] == null)
            {
                freeSlotFound = true;
                break;
            }
        }
        // if no free spot check that new score exceeds smallest score already saved
        if (!freeSlotFound && newScore > entries[table][entries[table].length - 1].score)
        {
            freeSlotFound = true;
        }

        return freeSlotFound;
    }

    public void addScore(String name,int newScore , int table) {
        boolean _scoreChanged = false;

        // adds a score in the first free slot of the entries array
        // if there is no space , checks if the newscore is larger than the smallest score in the array if it is it replaces it

        // check for free spot
        for (int i = 0; i<entries[table].length;i++)
        {
            if (entries[table][i] == null)
            {
                entries[table][i] = new ScoreEntry();
                entries[table][i].name = name;
                entries[table][i].score = newScore;
                _scoreChanged = true;
                try
                {
                    if(GameMIDlet.onlineEnabled.equals("true")
                            && GameMIDlet.onlineUser != null
                            && ! GameMIDlet.onlineUser.equals("") )
                    {
                        GameState.state = 19;
                    }
                    else
                    {
                        MainMenu.currentScreen = 5;
                        GameState.subState = 0;
                        scene.setScene(1,true);
                        GameState.exitState = 1;
                        GameState.state = -1;
                        gameOver = true;
                    }
                }catch(Exception e)
                {
                    MainMenu.currentScreen = 5;
                    GameState.subState = 0;
                    scene.setScene(1,true);
                    GameState.exitState = 1;
                    GameState.state = -1;
                    gameOver = true;
                }
                break;
            }
        }
        // The table is full, so the new score can only displace the last slot, and only if it is
        // strictly larger. The routing and the save still happen even when nothing is replaced:
        // with a last score of 50, a score of 30 leaves the table as it is but rewrites the
        // record.
        if (!_scoreChanged)
        {
            if (entries[table][entries[table].length - 1].score < newScore)
            {
                entries[table][entries[table].length-1].name = name;
                entries[table][entries[table].length-1].score = newScore;
            }
            try
            {
                if(GameMIDlet.onlineEnabled.equals("true")
                        && GameMIDlet.onlineUser != null
                        && !GameMIDlet.onlineUser.equals("") )
                {
                    GameState.state = 19;
                }
                else
                {
                MainMenu.currentScreen = 5;
                    GameState.subState = 0;
                scene.setScene(1, true);
                GameState.exitState = 1;
                    GameState.state = -1;
                gameOver = true;
                }
            }
            catch(Exception e)
            {
            MainMenu.currentScreen = 5;
                GameState.exitState = 1;
                    GameState.state = -1;
                GameState.subState = 0;
                scene.setScene(1,true);
                gameOver = true;
            }
            _scoreChanged = true;
        }
        // sort the entries, highest first
        sortEntries(false,table);
        if (_scoreChanged)
            saveScores();
    }

    /**
     * Each icon is fetched only while its field is null, so paintResults can call this on every
     * frame without reloading.
     */
    public void loadIcons()
    {
        if (leftActiveIcon == null)
            leftActiveIcon = ImageLoader.getImage(0x6400);
        if (leftIdleIcon == null)
            leftIdleIcon = ImageLoader.getImage(0x6401);
        if (rightActiveIcon == null)
            rightActiveIcon = ImageLoader.getImage(0x6402);
        if (rightIdleIcon == null)
            rightIdleIcon = ImageLoader.getImage(0x6403);
    }

    /**
     * Dropping the references makes the next loadIcons fetch the images again.
     */
    public void releaseIcons()
    {
        if (leftActiveIcon != null)
        {
            leftActiveIcon = null;
        }
        if (leftIdleIcon != null)
        {
            leftIdleIcon = null;
        }
        if (rightActiveIcon != null)
        {
            rightActiveIcon = null;
        }
        if (rightIdleIcon != null)
        {
            rightIdleIcon = null;
        }
    }

    /**
     * Screens 5 and 13 list the local table for GameState.gameMode, and 6 and 17 list the leaderboard,
     * each paired with a play mode. The caller must pass a matching pair, otherwise scoresTitle
     * stays null when toUpperCase is called on it.
     */
    public void paintResults(Graphics g, int screen)
    {
        int centerX = GameState.screenWidth >> 1;
        int centerY = GameState.screenHeight >> 1;
        // The sprite set must be chosen before any measuring, because getHeight and stringWidth
        // report on the active set.
        view.tileMap.useSpriteSet(SensorGame.fontSprites);

        // The gap between the title and the column labels is one font row plus 5 pixels.
        int margin = view.tileMap.getHeight() + 5;
        view.tileMap.useSpriteSet(SensorGame.fontSprites);
        int rowHeight = view.tileMap.getHeight();
        // The height allows one row per slot plus room for the header rows and the margin.
        int scoreBoxHeight = maxEntries * rowHeight + rowHeight + margin + (rowHeight << 1);
        int nameWidth = view.tileMap.stringWidth("               ");// 15 characters
        int scoreWidth = view.tileMap.stringWidth("rudiv");
        int delWidth = view.tileMap.stringWidth("99999");

        // The table is three columns wide: the name field, the gap column and the score column.
        int scoreBoxWidth = nameWidth + scoreWidth + delWidth;
        // The subtitle row sits one and a half rows below the main title.
        int top = (rowHeight >> 1) + ScreenLayout.titleY + rowHeight;
        // The first entry row starts under the column labels, a margin plus one and a half rows
        // below the subtitle.
        int listY = top + rowHeight + margin + (rowHeight >> 1);
        // Subtraction binds tighter than the shift, so this is (screenWidth - scoreBoxWidth) / 2,
        // which centres the box: a 240-pixel screen and a 200-pixel box give 20.
        int nameXL = GameState.screenWidth - scoreBoxWidth >> 1;
        int scoreXR = nameXL + nameWidth + scoreWidth;

        String scoresTitle = null;
        if (( screen == 5 && view.sceneManager.getActiveScene() == 1) || (screen == 13 && view.sceneManager.getActiveScene() == 2))
        {
            int resultStringLabelID;
            // The local title depends on which mode's table is being listed.
            if (GameState.gameMode == 0)
            {
                resultStringLabelID = 25;
            }
            else
            {
                resultStringLabelID = 26;
            }
            if (screen == 5 && view.sceneManager.getActiveScene() == 1)
                scoresTitle = SensorGame.dataBundle.getString(resultStringLabelID);
            else
                scoresTitle = SensorGame.dataBundle.getString(resultStringLabelID);
        }
        else if ((screen == 6 && view.sceneManager.getActiveScene() == 1)|| (screen == 17 && view.sceneManager.getActiveScene() == 2) )
        {
            scoresTitle = SensorGame.dataBundle.getString(57);
        }

        view.tileMap.useSpriteSet(SensorGame.titleFontSprites);
        // The main heading is drawn in the title font, and the mode or leaderboard subtitle goes
        // one layout row lower.
        view.tileMap.drawString(g, SensorGame.dataBundle.getString(22).toUpperCase(), GameState.screenWidth >> 1, ScreenLayout.titleY, Graphics.HCENTER | Graphics.TOP);
        view.tileMap.drawString(g, scoresTitle.toUpperCase(), GameState.screenWidth >> 1, top, Graphics.HCENTER | Graphics.TOP);
        // Arrows are skipped only when the title text is exactly "leaderboard".
        if(!scoresTitle.equals("leaderboard")) {
            // arrows on both sides of the title
            loadIcons();

            // Places the left arrow a quarter of the way across, minus one and a quarter icon
            // widths. A 240-pixel screen and a 20-pixel icon give 60 - 25 = 35.
            int iconLeft = (GameState.screenWidth >> 2) - (leftActiveIcon.getWidth()+(leftActiveIcon.getWidth()>>2));
            // Subtraction binds first here as well, so the top is (icon height - barHeight) / 2.
            int iconTop = leftActiveIcon.getHeight() - GameState.barHeight >> 1;
            if (MainMenu.leftArrowPressed) {

                g.drawImage(leftActiveIcon, iconLeft, iconTop, Graphics.TOP|Graphics.LEFT);
                // The pressed image stays up for as many paints as the counter allows before the
                // flags are cleared below.
                pressCount++;
            } else {
                g.drawImage(leftIdleIcon, iconLeft, iconTop, Graphics.TOP|Graphics.LEFT);
            }

            if (MainMenu.rightArrowPressed) {

                // The right arrow mirrors the left one: it is anchored by its right edge at the
                // same distance from the screen's right side.
                g.drawImage(rightActiveIcon, GameState.screenWidth-iconLeft,iconTop, Graphics.TOP|Graphics.RIGHT);
                pressCount++;
            } else {
                g.drawImage(rightIdleIcon, GameState.screenWidth-iconLeft,iconTop, Graphics.TOP|Graphics.RIGHT);

            }

            // Restores a full-screen clip so that later drawing is not cut off.
            g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
            // Stores the arrow positions in the left and right slots, where SensorGame looks for
            // taps on this screen.
            SensorGame.slotX[SensorGame.SLOT_LEFT] = iconLeft ;
            SensorGame.slotY[SensorGame.SLOT_LEFT] = iconTop;

            // The right slot records the arrow's left edge, which is the anchor point minus the
            // icon width.
            SensorGame.slotX[SensorGame.SLOT_RIGHT] = GameState.screenWidth-iconLeft - leftActiveIcon.getWidth();
            SensorGame.slotY[SensorGame.SLOT_RIGHT] = iconTop;

            // Once the count passes 2, both arrow flags are cleared, so a press stays highlighted
            // for about three paints.
            if (pressCount>2) {
                MainMenu.leftArrowPressed  = false;
                MainMenu.rightArrowPressed  = false;
                pressCount=0;
            }

        }
        view.tileMap.useSpriteSet(SensorGame.fontSprites);
        String nameTitle = SensorGame.dataBundle.getString(43);
        int nameTitleWidth = view.tileMap.stringWidth(nameTitle);
        String scoreTitle = SensorGame.dataBundle.getString(50);
        int scoreTitleWidth = view.tileMap.stringWidth(scoreTitle);
        // Printing labels for score board
        int nameX = nameXL + ((scoreWidth - nameTitleWidth) >> 1);
        // Shifts the score label so it is centred within the score column.
        scoreXR +=(delWidth - scoreTitleWidth) >> 1;
        view.tileMap.drawString(g, nameTitle, nameX, top + margin + (rowHeight >> 2), Graphics.TOP|Graphics.LEFT);
        view.tileMap.drawString(g, scoreTitle, scoreXR, top + margin + (rowHeight >> 2), Graphics.TOP|Graphics.LEFT);

        // nothing to list: show a message instead of the entries
        if ((screen == 5 || screen == 13) && entries[GameState.gameMode][0] == null
                || (screen == 6 || screen == 17) && gameState.leaderboard.entryCount == 0)
        {
            // Because && binds before ||, this reads as (reply is "YES" and a leaderboard screen)
            // or screen 5 or screen 13. Those cases show the empty-list message, and any other
            // reply is itself shown as the message.
            if ((ResultText.reply.equals("YES")) && ( screen == 6 || screen == 17) || screen == 5 || screen == 13)
            {
                view.tileMap.useSpriteSet(SensorGame.fontSprites);
                view.tileMap.drawString(g, SensorGame.dataBundle.getString(48), centerX, centerY - view.tileMap.getHeight(),Graphics.HCENTER|Graphics.TOP);
                if (screen == 5 || screen == 6)
                {
                    if (gameOver)
                    {
                        gameState.drawSoftkeys(-1, 1, g,false);
                    }
                    else
                    {
                        gameState.drawSoftkeys(-1, 1, g,false);
                    }
                }
                else
                {
                    gameState.drawSoftkeys(7, -1, g,false);
                }
            }
            else
            {
                // Covers the screen, then wraps the reply text to the screen width less eight
                // paddings.
                g.setColor(0x600700);
                g.fillRect(0, 0,GameState.screenWidth, GameState.screenHeight);
                view.tileMap.useSpriteSet(SensorGame.fontSprites);
                SensorGame.stage.layoutText(view.tileMap, ResultText.reply, GameState.screenWidth - (CanvasMetrics.padding << 3));
                // Vertically centres one text line inside the message area.
                CanvasMetrics.textY = ScreenLayout.messageTop + ((ScreenLayout.messageHeight - view.tileMap.getHeight()) >> 1);
                SensorGame.stage.paint(g, CanvasMetrics.padding << 2, CanvasMetrics.textY,Graphics.HCENTER|Graphics.TOP);

                if (screen == 5 || screen == 6)
                {
                    gameState.drawSoftkeys(-1, 1, g,false);
                }
                else
                {
                    gameState.drawSoftkeys(-1, 1, g,false);
                }
            }
        }
        else
        {

            // Each row's y comes from its slot index, so a null slot that is skipped still leaves
            // its row blank.
            if ((screen == 5 && view.sceneManager.getActiveScene() == 1) || (screen == 13 && view.sceneManager.getActiveScene() == 2))
            {
                for ( int i=0;i<entries[GameState.gameMode].length;i++)
                {
                    if (entries[GameState.gameMode][i] == null)
                    {
                        continue;
                    }

                    view.tileMap.useSpriteSet(SensorGame.fontSprites);
                    // Names are centred under the name label, while the leaderboard below aligns
                    // them to the left edge of the box.
                    view.tileMap.drawString(g,entries[GameState.gameMode][i].name,nameX + (nameTitleWidth>>1) , listY + (rowHeight * i),Graphics.HCENTER | Graphics.TOP);
                    // right-align the score to the end of the box
                    int scoreX = nameXL + scoreBoxWidth - view.tileMap.stringWidth( entries[GameState.gameMode][i].score + "");
                    view.tileMap.drawString(g,entries[GameState.gameMode][i].score + "", scoreX, listY + (rowHeight * i),Graphics.TOP|Graphics.LEFT);

                }
                // Only screen 13 in mode 0 gets a different softkey pair; every other combination
                // here uses -1 and 1.
                if (screen == 13)
                {
                    if (GameState.gameMode == 0)
                    {
                        gameState.drawSoftkeys(6, 7, g,false);
                    } else
                    {
                        gameState.drawSoftkeys(-1, 1, g,false);
                    }
                }
                else
                if (screen == 5)
                {
                    if ( gameOver)
                    {
                        gameState.drawSoftkeys(-1, 1, g,false);
                    }
                    else
                    {
                        gameState.drawSoftkeys(-1, 1, g,false);
                    }
                }
            }
            else if ((screen == 6 && view.sceneManager.getActiveScene() == 1) || (screen == 17 && view.sceneManager.getActiveScene() == 2))
            {
                // The leaderboard rows are drawn only when the reply is "YES"; any other reply is
                // shown as a full-screen message.
                if (ResultText.reply.equals("YES"))
                {
                    for (int i = 0;i<gameState.leaderboard.entries.length;i++)
                    {
                        if (gameState.leaderboard.entries[i] == null)
                        {
                            continue;
                        }
                        // Stops at entryCount, even though non-null entries may sit past it in the
                        // array.
                        if (i < gameState.leaderboard.entryCount)
                        {
                            view.tileMap.useSpriteSet(SensorGame.fontSprites);
                            view.tileMap.drawString(g,gameState.leaderboard.entries[i].name,nameXL , listY + (rowHeight * i),Graphics.TOP | Graphics.LEFT);
                            int scoreX = nameXL + scoreBoxWidth - view.tileMap.stringWidth( gameState.leaderboard.entries[i].score + "");
                            view.tileMap.drawString(g,gameState.leaderboard.entries[i].score + "", scoreX, listY + (rowHeight * i),Graphics.TOP|Graphics.LEFT);
                        }
                        else
                        {
                            break;
                        }
                    }
                    if (screen == 17)
                    {
                        gameState.drawSoftkeys(-1, 1, g,false);
                    }
                    else if (screen == 6)
                    {
                        gameState.drawSoftkeys(-1, 1, g,false);
                    }
                }
                else
                {
                    g.setColor(0x600700);
                    g.fillRect(0, 0,GameState.screenWidth, GameState.screenHeight);
                    view.tileMap.useSpriteSet(SensorGame.fontSprites);
                    SensorGame.stage.layoutText(view.tileMap, ResultText.reply, GameState.screenWidth - (CanvasMetrics.padding << 3));
                    CanvasMetrics.textY = ScreenLayout.messageTop + ((ScreenLayout.messageHeight - view.tileMap.getHeight()) >> 1);
                    SensorGame.stage.paint(g, CanvasMetrics.padding << 2, CanvasMetrics.textY,Graphics.HCENTER|Graphics.TOP);
                    gameState.drawSoftkeys(-1, 1, g,false);
                }
            }
        }
    }

    /**
     * Builds the native editor from the geometry that the calling paintNameInput has just
     * computed, so it must run after that layout.
     */
    public void createEditor()
    {
        textEditor= TextEditor.createTextEditor (this.playerName,6,TextField.ANY,editWidth,editHeight);
        textEditor.setFocus(true);
        textEditor.setMaxSize(10);
        textEditor.setForegroundColor(0);
        textEditor.setBackgroundColor(0xFFFFFF);
        textEditor.setVisible(true);
        // Attaching the editor to the game canvas is what makes it appear over the painted name
        // field.
        textEditor.setParent(SensorGame.instance);
        // The editor is inset by 1 and 4 pixels inside the white frame that paintNameInput draws
        // at the same editX and editY.
        textEditor.setPosition(editX+1, editY+4);
        System.out.println(new StringBuffer(" txtEd ").append(textEditor.getCaretPosition()).toString());
        textEditor.setFocus(true);
    }

    /**
     * Saves the editor's text into playerName before detaching it, so the name outlives the
     * editor. The null field then makes the next paintNameInput create a new editor.
     */
    public void destroyEditor()
    {
        if (textEditor != null)
        {
            this.playerName = this.textEditor.getContent();
            textEditor.setParent(null);
            textEditor = null;
            SensorGame.instance.repaint();
        }
    }

    public void pointerPressed(int x, int y)
    {
        System.out.println(new StringBuffer(" in pointer Pressed x,y ").append(x).append(" ").append(y).toString());
        // A tap counts only in the right half of the screen and within the header image's height,
        // where the header is drawn right-aligned at the top.
        if (x > GameState.screenWidth >> 1 && x < GameState.screenWidth )
        {
            if(y > 0 && y < headerHeight){
                System.out.println(" In Pressed");
                // check if player entered a name
                if (playerName.length() > 1)
                {
                    // The score goes into the current mode's table before the editor is removed.
                    addScore(playerName,currentScore,GameState.gameMode);
                    destroyEditor();
                    scoreSaved = true;
                }
            }

        }

    }

    public void paintNameInput(Graphics g)
    {
        // The colours are reassigned on every paint, so the initial field values never reach the
        // screen.
        highlightColor = 0xFFA500;
        this.textColor = 0xFFFF00;

        int yy = 40;
        int xx = 10;
        int iconY = 15;
        int firstOffset = 40;
        int rowOffset = 30;
        editWidth = GameState.screenWidth -20; //of txt Editor
        editHeight = 30;
        // Centres the field horizontally; with editWidth set to screenWidth - 20, this always
        // comes out as 10.
        editX = (GameState.screenWidth - editWidth) >> 1; // so that it is drawn from center
        editY = 50;
        // The header is loaded once; its height also defines the tap zone that pointerPressed
        // tests.
        if (headerImage == null)
        {
            headerImage = ImageLoader.getImage(37889);
            headerHeight = headerImage.getHeight();
        }
        int col = this.textColor;
        //Paints a Header
        g.drawImage(headerImage,GameState.screenWidth - 5 ,1,Graphics.TOP|Graphics.RIGHT);
        g.setColor(0xA9A9A9);
        g.drawImage(nameIcon,xx,iconY,Graphics.TOP|Graphics.LEFT);
        g.setColor(this.textColor);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        // Subtraction binds before the shift, so y is (40 - font height) / 2, which gives 12 for a
        // 16-pixel font.
        g.drawString("name input",firstOffset,yy-Font.getDefaultFont().getHeight()>>1,Graphics.TOP|Graphics.LEFT);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        if (textEditor == null)
        {
            col |= 0xFF000000;
        }

        g.drawLine(0, yy, GameState.screenWidth, yy);


        // The layout steps down from editY 50: the score label, then after 30 pixels the score
        // box, then the name label, then the editor row.
        g.drawString("score",editX+1,editY,Graphics.TOP | Graphics.LEFT);
        editY += rowOffset;
        g.setColor(highlightColor);
        g.fillRect(editX, editY, editWidth, editHeight);
        g.setColor(textColor);
        g.drawRoundRect(editX-1, editY-1, editWidth+1, editHeight+1, 10, 10);
        g.drawString(this.currentScore+"",editX+2,editY + ((editHeight - Font.getDefaultFont().getHeight()) >> 1),Graphics.TOP | Graphics.LEFT);
        // Moves past the box and one gap, less a font height, so that the label sits just above
        // the next row.
        editY += editHeight + rowOffset - Font.getDefaultFont().getHeight();
        g.drawString("your name",editX,editY,Graphics.TOP | Graphics.LEFT);
        // For a 16-pixel default font, editY ends at 154, and createEditor then places the editor
        // at y 158.
        editY += rowOffset;

        // The first paint only creates the editor; later paints draw its white frame and caret.
        if (textEditor == null )
        {
            createEditor();
        }
        else
        {
            // Copying the editor's text on each paint is what gives pointerPressed the typed name.
            this.playerName = this.textEditor.getContent();
            g.setColor(0xFFFFFF);
            g.fillRect(editX, editY, editWidth, editHeight);
            g.setColor(col);
            g.drawRoundRect(editX-1, editY-1, editWidth+1, editHeight+1, 10, 10);

            g.setColor(0x000000);

            // No caret is drawn once the name reaches the editor's maximum length.
            if (playerName.length() < textEditor.getMaxSize())
            {

                // Integer division makes this true only when caretBlink is at least 16. The reset
                // to 0 and the increment below then bring it to 1, so the caret shows on one paint
                // in every 17.
                if (caretBlink/8 > 1)
                {
                    String prefix = this.playerName;
                    // The caret position is only measured against the text when it lies before the
                    // end of the name.
                    if (this.playerName.length() > this.textEditor.getCaretPosition())
                    {
                        // measure the text only up to the caret
                        prefix = this.playerName.substring(0,this.textEditor.getCaretPosition());
                    }

                    // The caret is 2 pixels wide and sits 3 pixels past the text before it,
                    // measured with the default font.
                    g.fillRect(editX+ Font.getDefaultFont().stringWidth(prefix) + 3 , editY + 3, 2, editHeight - 10);
                    if (caretBlink >= 16)
                    {
                        caretBlink = 0;
                    }
                }
                caretBlink += 1;

            }
        }

    }

    /**
     * Exchange sort over every pair i < j, swapping when the pair is out of order; equal scores
     * are never swapped. Pairs that involve a null slot are skipped, so null slots stay where they
     * are while the filled entries are ordered among themselves. A table of 8 slots takes 28
     * comparisons.
     */
    public void sortEntries(boolean ascending , int table)
    {
        // descending
        if (!ascending)
        {
            for (int i = 0; i< entries[table].length; i++) // i = position of entry in array
            {
                for (int j = i + 1; j<entries[table].length; j++) // j= position of entry to compare against
                {
                    if (entries[table][i] != null && entries[table][j] != null )
                    {
                        if ( entries[table][i].score < entries[table][j].score)
                        {
                            ScoreEntry temp = entries[table][i];
                            entries[table][i] = entries[table][j];
                            entries[table][j] = temp;
                        }
                    }
                }
            }
        }
        else    // ascending
        {
            for (int i = 0; i< entries[table].length; i++) // i = position of entry in array
            {
                for (int j = i + 1; j<entries[table].length; j++) // j= position of entry to compare against
                {
                    if (entries[table][i] != null && entries[table][j] != null )
                    {
                        if ( entries[table][i].score > entries[table][j].score)
                        {
                            ScoreEntry temp = entries[table][i];
                            entries[table][i] = entries[table][j];
                            entries[table][j] = temp;
                        }
                    }
                }
            }
        }
    }

    public void loadSavedScores()
    {
        // Reading starts at the beginning of the record buffer.
        GameBase.readOffset = 0;
        GameBase.readBuffer = view.loadRecord(1);
        if (GameBase.readBuffer  != null)	// record loaded
        {
            // The layout is: saved level, saved score, then for each table and each slot a name
            // string followed by a score int. This must match the order in saveScores.
            GameState.savedLevel = GameBase.readLevel();
            GameState.savedScore = GameBase.readInt();
            System.out.println(new StringBuffer("loadgame.level...").append(GameState.savedLevel).toString());
            System.out.println(new StringBuffer("loadgame.score...").append(GameState.savedScore).toString());

            //Scores
            String name = "";
            int score = 0;

            //Get all entries in record store
            for ( int i = 0 ; i < tabCount ; i++)
            {
                for ( int j = 0 ; j<entries[i].length; j++)
                {
                    name = GameBase.readString();
                    score = GameBase.readInt();
                    // An empty name marks a slot that was null when saved, and that slot is left
                    // null.
                    if (!name.equals(""))
                    {
                        // Only null slots are filled, and when called from the constructor every
                        // slot starts out null.
                        if (entries[i][j] == null)
                        {
                            entries[i][j] = new ScoreEntry();
                            entries[i][j].name = name;
                            entries[i][j].score = score;

                            System.out.println(new StringBuffer("loadgame.level...").append(i).append(" ").append(j).append(" ").append(entries[i][j].name).append(" ").append(entries[i][j].score).toString());
                        }
                    }

                }
            }
        }
        else
        {
            System.out.println("Unable to load");
            // if record store has nothing reset values
            for ( int i = 0 ; i< 2 ; i++)
            {
                for ( int j = 0 ; j<entries[GameState.gameMode].length; j++)
                {
                    if (entries[i][j] != null)
                    {
                        entries[i][j].reset();
                    }
                }
            }
        }
    }

    public boolean hasSavedScores()
    {
        boolean score = false;
        // Saved progress past level 1 counts as saved data even if both tables are empty.
        if ( GameState.savedLevel > 1)
        {
            score = true;
        }
        for ( int i = 0 ; i < tabCount ; i++)
        {
            // Slot 0 is enough to test, because filled slots sort to the front.
            if (entries[i][0] != null)
            {
                score = true;
            }
        }
        return score;
    }

    public void clearScores()
    {
        // Returns the game's progress values to their starting state along with the tables.
        PlayScreen.enemySpeed  = 8;
        PlayScreen.enemySpeedMax  = 13;
        GameState.level = 1;
        GameState.savedLevel = 1;
        GameState.counter = 0 ;
        GameState.savedScore = 0;
        GameState.score = 0;
        for ( int i = 0 ; i < tabCount ; i++)
        {
            for ( int j = 0 ; j<entries[GameState.gameMode].length; j++)
            {
                if (entries[i][j] != null)
                {
                    entries[i][j].reset();
                }
            }
        }
        // After the reset, every slot is nulled, which leaves both tables empty. Nothing is
        // written to storage here, so the record keeps its old contents until saveScores runs.
        for ( int i = 0 ; i < tabCount ; i++)
        {
            for ( int j = 0 ; j<entries[i].length; j++)
            {
                if (entries[i][j] != null)
                {
                    entries[i][j] = null;
                }
            }
        }
    }

    public void saveScores()
    {
        GameBase.writeOffset = 0;
        // Each save starts a new 512-byte buffer at offset 0.
        GameBase.writeBuffer = new byte[512];
        // In mode 1 the level and score loaded earlier are written back unchanged, and only other
        // modes record the current progress.
        if (GameState.gameMode != 1)
        {
            GameState.savedLevel = GameState.level;
            GameState.savedScore = GameState.score;
        }
        GameBase.writeLevel(GameState.savedLevel);
        GameBase.writeInt(GameState.savedScore);
        System.out.println(new StringBuffer("savegame.level...").append(GameState.savedLevel).toString());
        System.out.println(new StringBuffer("savegame.score...").append(GameState.savedScore).toString());
        // Every slot is written, with null slots stored as an empty name and 0. This keeps the
        // fixed layout that loadSavedScores reads back slot by slot.
        for ( int i = 0 ; i < tabCount ; i++)
        {
            for ( int j = 0 ; j < entries[i].length; j++)
            {
                if ( entries[i][j] != null)
                {
                    GameBase.writeString(entries[i][j].name);
                    GameBase.writeInt(entries[i][j].score);
                    System.out.println(new StringBuffer("loadgame.level...").append(i).append(" ").append(j).append(" ").append(entries[i][j].name).append(" ").append(entries[i][j].score).toString());
                }
                else
                {
                    GameBase.writeString("");
                    GameBase.writeInt(0);
                }
            }
        }

        // The whole buffer replaces record 1, including the zero bytes left after the written
        // data.
        view.saveRecord(1,GameBase.writeBuffer);

    }

}
