import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas2
{
  static int screenId;
  private static int currentScreen;
  static Vector items;
  Vector items2 = new Vector();
  private Vector queue;
  private boolean paused;
  private static Drawable gameData;
  private static Image background;
  PetState gameData2;
  static int tickCount;
  private int cursorX = 1;
  int menuFrame = 1;
  private int cursorY = 1;
  private int keyHeld = 0;
  int actionPoints;
  int bonusTimer;
  private SpriteSheet activeDialog;
  private boolean aborted;
  SpriteSheet[] sprites;
  private static String[] imageNames;
  private static boolean dragEnabled;
  private static int[] xOffsets;
  private static int[] yOffsets;
  private static int[] costTable;
  private int boxWidth;
  private int boxPad;
  private static int[][] layoutTable;
  private static int[][] altColorPairs;
  private int[] itemIds;
  private int[] itemCounts;
  private String[] labels;
  private String[] itemDescs;
  private int[] itemPrices;
  private int[] itemStock;
  private int itemCount;
  private int selectedItem;
  private int itemHeight;
  private int itemGap;
  private int firstRowY;
  int visibleRows;
  int scrollOffset2;
  private int firstActionItem;
  private boolean hasPendingText;
  private String playerName;
  private int animPhase;
  private int defaultValue;
  private int areaHeight;
  private int areaY;
  private int defaultAreaY;
  private int defaultAreaHeight;
  private int defaultMenu;
  int cursorRow3;
  static int animFrame2;
  int cameraX;
  int baseY2 = 104;
  private boolean extraItems;
  private int frameTicksA;
  private int coinsPending;
  private int angularVelocity;
  int angle;
  private int arcAngle2;
  public static int selectedTile;
  private int lastScreenIndex;
  private int maxRow;
  public static int focusIndex;
  private static short[] curveTable;
  private int[][] buttonTable = {{13,373,0,0},{15,374,1,1},{17,375,2,2},{12,377,3,3},{14,378,4,4},{16,380,6,5},{18,381,5,6},{19,382,7,7},};
  public static final int[][] cellTable;
  public static int[][] sizeTable;

  /** Discards a screen's resources. */
  private void releaseScreen(int screen)
  {
    switch (screen)
    {
      case 1:
      case 2:
      case 3:
        background = null;
        return;
      case 510:
      case 511:
      case 513:
      case 514:
      case 516:
      case 531:
      case 532:
      case 537:
        gameData.dispose();
        gameData = null;
        break;
      case 520:
        if (activeDialog != null)
        {
          activeDialog = null;
        }
        break;
      case 536:
      case 527:
        SpriteSheet.releaseFrame(7);
        activeDialog = null;
        break;
    }
    SpriteSheet.releaseAll();
  }

  /** Loads a sprite sheet (index 68 and above) or the background image. */
  final void loadImage(int index)
  {
    if (index >= 68)
    {
      if (sprites[index - 68] == null)
      {
        sprites[index - 68] = GameScene.acquire(index, 0);
      }
      return;
    }
    String path = "/" + imageNames[index] + ".png";
    try
    {
      background = Image.createImage(path);
    }
    catch (Exception ex)
    {
      // Placeholder image naming the missing file
      background = null;
      background = Image.createImage(120, 40);
      Graphics graphics = background.getGraphics();
      graphics.setColor(0);
      graphics.fillRect(0, 0, 120, 40);
      graphics.setColor(0xFF00FF);
      graphics.drawString("ERR: " + path, 2, 2, 20);
    }
  }

  /** Releases a loaded sprite sheet. */
  final void releaseAsset(int index)
  {
    if (index >= 68)
    {
      int idx = index - 68;
      if (sprites[idx] != null)
      {
        sprites[idx] = null;
        SpriteSheet.releaseFrame(idx + 68);
        GameScene.release(idx + 68);
      }
      return;
    }
  }

  /** Releases the background and all sprite sheets. */
  final void clearAssets()
  {
    background = null;
    for (int i = sprites.length - 1; i >= 0; i--)
    {
      releaseAsset(i + 68);
    }
    if (!BoxALMidlet.noManualGc)
    {
      System.gc();
    }
  }

  /**
   * Paints the screen background and, optionally, the caption line.
   * 
   * @param graphics
   *        {@link Graphics}
   * @param showInfo
   *        <code>true</code> - also draw the caption at the top
   */
  private void paintFrame(Graphics graphics, boolean showInfo)
  {
    int inset = showInfo && GameCanvas2.showSoftkeys ? queryScreen(3) : 0;
    fillScreen(graphics, 0xFFFFFF);
    paintBackground(graphics, inset);
    
    if (showInfo)
    {
      infoSprite = GameCanvas2.defaultInfoSprite;
      graphics.setClip(0, 0, GameCanvas2.screenWidth, GameCanvas2.screenHeight);
      selectScreen(0);
      runScreen(2);
      int midX = GameCanvas2.screenWidth >> 1;
      drawText(graphics, GameCanvas2.getText(0) + " " + GameCanvas2.getText(1), midX, 0, 17);
    }
  }

  /** Paint the current background image centered. */
  private static void paintBackground(Graphics graphics, int inset)
  {
    if (background != null)
    {
      graphics.drawImage(background, GameCanvas2.screenWidth - background.getWidth() >> 1, GameCanvas2.screenHeight - inset - background.getHeight() >> 1, 20);
    }
  }

  /** Paint a label below the bottom edge, left or right aligned. */
  private static void paintLabel(Graphics graphics, String text, int baseX, int mode)
  {
    int labelX;
    if (mode == 4)
    {
      labelX = 2;
    }
    else
    {
      labelX = GameCanvas2.screenWidth - baseX - 2;
    }
    int labelY = GameCanvas2.screenHeight + 4;
    drawText(graphics, text, labelX, labelY, 36);
  }

  /**
   * Load the saved data.
   * 
   * @return <code>true</code> - If the game data was successfully loaded.
   */
  private boolean loadGame()
  {
    byte[] data = readRecord("GH3BSP-savegame");
    if (data == null)
    {
      return false;
    }
    try
    {
      ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
      DataInputStream input = new DataInputStream(byteStream);
      if (input.readInt() != 20408)
      {
        return false;
      }
      
      cursorX = input.readInt();
      menuFrame = input.readInt();
      if (GameCanvas2.musicSupported)
      {
        SongPlayer.setMuted(menuFrame != 0);
      }
      int cursor = input.readInt();
      cursorY = cursor;
      keyHeld = input.readInt();
      if (input.readInt() > 0)
      {
        gameData2 = new PetState(this);
        gameData2.load(input);
        if (gameData2.day == 0)
        {
          gameData2 = null;
        }
      }
      else
      {
        gameData2 = null;
      }
      
      input.close();
      byteStream.close();
      return true;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  /** Lookup the menu index for a button id, or -1. */
  private int lookupMenuIndex(int id)
  {
    for (int i = 0; i < buttonTable.length; i++)
    {
      if (buttonTable[i][0] == id)
      {
        return buttonTable[i][3];
      }
    }
    return -1;
  }

  /** Save the game data. */
  private void saveGame()
  {
    try
    {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(byteStream);
      output.writeInt(20408);
      output.writeInt(cursorX);
      output.writeInt(menuFrame);
      output.writeInt(cursorY);
      output.writeInt(keyHeld);
      
      if (gameData2 != null)
      {
        output.writeInt(1);
        gameData2.save(output);
      }
      else
      {
        output.writeInt(0);
      }
      
      byte[] data = byteStream.toByteArray();
      output.close();
      byteStream.close();
      
      writeRecord("GH3BSP-savegame", data);
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * Save the data block to the record store.
   * 
   * @param record
   *        Record name
   * @param data
   *        Data block
   * @return <code>true</code> - if the write was successful
   */
  private static boolean writeRecord(String record, byte[] data)
  {
    if (record == null || "".equals(record))
    {
      return true;
    }
    try
    {
      RecordStore store = RecordStore.openRecordStore(record, true);
      if (store.getNumRecords() > 0)
      {
        store.setRecord(1, data, 0, data.length);
      }
      else
      {
        store.addRecord(data, 0, data.length);
      }
      store.closeRecordStore();
      return true;
    }
    catch (Exception ex)
    {
      dragEnabled = true;
      return false;
    }
  }

  /** Read the saved data block. */
  private static byte[] readRecord(String record)
  {
    byte[] data = null;
    try
    {
      RecordStore store = RecordStore.openRecordStore(record, false);
      data = store.getRecord(1);
      store.closeRecordStore();
    }
    catch (Exception ex)
    {
    }
    return data;
  }

  /** Clears the previous menu and add the new one by id. */
  private void openMenuById(int id, int itemCount, int itemHeight, int startIndex, int defaultValue)
  {
    openMenu(GameCanvas2.getText(id), itemCount, itemHeight, startIndex, defaultValue);
  }

  /** Clears the previous menu and add the new one. */
  private void openMenu(String header, int itemCount, int itemHeight, int firstItem, int pendingText)
  {
    resetMenu();
    playerName = header;
    animPhase = firstItem;
    defaultValue = pendingText;
    openItems(itemCount, itemHeight);
  }

  /** Clears the menu data. */
  private void resetMenu()
  {
    firstRowY = 0;
    itemCount = 0;
    hasPendingText = false;
    scrollOffset2 = 0;
    selectedItem = -1;
    firstActionItem = -1;
    defaultValue = 0;
    animPhase = 0;
    for (int i = 0; i < 16; i++)
    {
      labels[i] = null;
      itemDescs[i] = null;
      itemIds[i] = -1;
      itemCounts[i] = -1;
      itemPrices[i] = 0;
    }
    items2.removeAllElements();
    if (!BoxALMidlet.noManualGc)
    {
      System.gc();
    }
  }

  /** Adds a new menu item. */
  private void addItemById(int stringId, int action, int data)
  {
    addItem(stringId, GameCanvas2.getText(action), data);
  }

  /** Adds a new menu item; the first selectable one gets the cursor. */
  private void addItem(int stringId, String label, int action)
  {
    if (itemCount < 16)
    {
      itemIds[itemCount] = stringId;
      labels[itemCount] = label;
      itemCounts[itemCount] = action;
      if ((stringId & 512) != 0 && firstActionItem < 0)
      {
        selectedItem = itemCount;
        firstActionItem = itemCount;
      }
      itemCount++;
    }
  }

  /** Set the last added item's data. */
  private void setLastItemValue(int value)
  {
    int last = itemCount - 1;
    itemPrices[last] = value;
  }

  /** Opens a text page from a string id. */
  private void openNamedMenu(int baseY)
  {
    openStringMenu(GameCanvas2.getText(baseY));
  }

  /** Opens a text page unless menu items are present. */
  private void openStringMenu(String message)
  {
    if (itemCount > 0)
    {
      return;
    }
    items = items2;
    wrapText(message, defaultMenu, 0);
  }

  /** Layout the menu items. */
  private void layoutItems()
  {
    if (screenId >= 100 && screenId <= 120)
    {
      int stock = itemStock[screenId - 100];
      if (stock >= 0 && (itemIds[stock] & 512) != 0)
      {
        selectedItem = stock;
      }
    }
    int areaHeight = this.areaHeight;
    int areaY = this.areaY;

    if (GameCanvas2.raiseMainMenu)
    {
      if (screenId == 100)
      {
        if (GameCanvas2.screenHeight > 130)
        {
          areaY += 10;
        }
      }
    }
    int numItems;
    int itemH;
    if (itemCount > 0)
    {
      visibleRows = areaHeight / this.itemHeight;
      numItems = Math.min(itemCount, visibleRows);
      itemH = this.itemHeight;
    }
    else
    {
      areaY = defaultAreaY;
      areaHeight = defaultAreaHeight;
      visibleRows = defaultAreaHeight / cursorRow3;
      numItems = Math.min(items2.size(), visibleRows);
      itemH = cursorRow3;
      paused = items2.size() > visibleRows;
    }
    int extra = areaHeight - numItems * itemH;
    int maxGap = itemH + 1 >> 1;
    if (GameEngine.initialized)
    {
      maxGap = itemH + (itemH >> 1);
    }
    itemGap = Math.min(extra / (numItems + 1), maxGap);
    firstRowY = areaY + (extra - itemGap * (numItems - 1) >> 1);
    while (selectedItem > scrollOffset2 + visibleRows - 1)
    {
      scrollOffset2++;
    }
    if (animPhase == 0 && itemCount > 0)
    {
      if (selectedItem >= 0)
      {
        activateSelected();
      }
    }
  }

  /** Handles the input. */
  private void handleInput2()
  {
    int action = 0;
    int type = 512;
    int enterKey = hasPendingText ? 131072 : 135200;
    int backKey = hasPendingText ? 262144 : 1310720;
    if ((super.keyState & enterKey) != 0)
    {
      if (selectedItem >= 0)
      {
        if ((type = itemIds[selectedItem]) != 514)
        {
          action = itemCounts[selectedItem];
        }
      }
      if (action == 0 || action == -1)
      {
        type = 512;
        action = animPhase;
      }
    }
    else if ((super.keyState & backKey) != 0)
    {
      action = defaultValue;
    }
    if (action > 0)
    {
      switch (type)
      {
        case 512:
        case 514:
          if (action >= 1000)
          {
            screenId = 501;
            runState(action);
            return;
          }
          switchTo(action);
          return;
          
        case 1537:
          switch (action)
          {
            // Toggle sound
            case 1:
              menuFrame ^= 1;
              if (GameCanvas2.musicSupported)
              {
                SongPlayer.setMuted(menuFrame != 0);
              }
              setSoundState(menuFrame);
              if (currentScreen == 100 && menuFrame > 0)
              {
                pendingSave = false;
                restoreSelection(keyHeld);
              }
              saveGame();
              break;
          }
          if (screenId != 501)
          {
            switchTo(screenId);
          }
          break;
      }
    }
    boolean keyDown = (super.keyState & 33024) != 0;
    boolean keyUp = (super.keyState & 8196) != 0;
    if (itemCount > 0)
    {
      if (selectedItem >= 0)
      {
        boolean moved = false;
        if (keyDown)
        {
          moved = moveSelection(1);
        }
        if (keyUp)
        {
          moved = moveSelection(-1);
        }
        if (moved)
        {
          if (animPhase == 0)
          {
            activateSelected();
          }
          else if (animPhase == 10)
          {
            activateSelected();
          }
          if (itemPrices[selectedItem] > 0)
          {
            frameTicksA = itemPrices[selectedItem];
            arcAngle2 = angleFromUnits(itemPrices[selectedItem]);
          }
        }
      }
      else
      {
        if (keyDown && scrollOffset2 < itemCount - visibleRows)
        {
          scrollOffset2++;
        }
        if (keyUp && scrollOffset2 > 0)
        {
          scrollOffset2--;
        }
      }
    }
    else if (extraItems || !items2.isEmpty())
    {
      if (keyDown && scrollOffset2 < items2.size() - visibleRows)
      {
        scrollOffset2++;
      }
      if (keyUp && scrollOffset2 > 0)
      {
        scrollOffset2--;
      }
    }
  }

  /** Move the selection cursor by offset, wrapping and skipping separators. */
  private boolean moveSelection(int offset)
  {
    int selected = selectedItem;
    do
    {
      if ((selected += offset) < 0)
      {
        if (itemCount <= 2)
        {
          return false;
        }
        selected = itemCount - 1;
      }
      if (selected >= itemCount)
      {
        if (itemCount <= 2)
        {
          return false;
        }
        selected = 0;
      }
      if (selected == selectedItem)
      {
        return false;
      }
    }
    while (itemIds[selected] == 516);
    
    selectedItem = selected;
    
    if (selectedItem > scrollOffset2 + visibleRows - 1)
    {
      scrollOffset2 = selectedItem - visibleRows + 1;
    }
    if (selectedItem < scrollOffset2)
    {
      scrollOffset2 = selectedItem;
    }
    return true;
  }

  /** Applies the effect of the selected item. */
  private void activateSelected()
  {
    int type = itemIds[selectedItem];

    if ((type == 518))
    {
      GameEngine.languageIndex = (byte) (itemCounts[selectedItem] - 1);
    }
    else if (type == 1537)
    {
      performAction(7);
      return;
    }

    performAction(1);
  }

  /**
   * Interpolates between two values.
   * 
   * @param start
   *        Value at position 0
   * @param end
   *        Value at position <code>length</code>
   * @param pos
   *        The current position, clamped to 0..length
   * @param length
   *        The full length
   * @param mode
   *        Low 4 bits select the easing, bit 0x10 reverses the direction
   */
  static int interpolate(int start, int end, int pos, int length, int mode)
  {
    int distance = end - start;
    if (pos < 0)
    {
      pos = 0;
    }
    if (pos > length)
    {
      pos = length;
    }
    int fraction = (pos << 10) / length;
    if ((mode & 16) > 0)
    {
      fraction = 1024 - fraction;
    }
    switch (mode & 0xF)
    {
      case 2:
        fraction = 1024 - easeCurve(1024 - fraction);
        break;
      case 3:
        fraction = easeCurve(fraction);
        break;
      case 4:
        if (fraction >= 512)
        {
          fraction = 512 + (easeCurve(fraction - 512 << 1) >> 1);
          break;
        }
        fraction = 512 - (easeCurve(512 - fraction << 1) >> 1);
        break;
    }
    return start + (distance * fraction >> 10);
  }

  /** Looks up the curve table, interpolating between 32-step entries. */
  static int easeCurve(int pos)
  {
    int index = pos >> 5;
    int frac = pos & 31;
    int value = curveTable[index];
    if (frac > 0)
    {
      value += (curveTable[index + 1] - value) * frac >> 5;
    }
    return value;
  }

  /** Loads the sprite sheets needed by a layout. */
  private void loadLayoutForScreen(int state)
  {
    switch (state)
    {
      case 1:
        loadImage(71);
        loadImage(70);
        boxWidth = sprites[2].getFrameWidth(10);
        boxPad = sprites[2].getFrameHeight(10);
        for (int i = 0; i < cellTable.length; i++)
        {
          int item = cellTable[i][0];
          sizeTable[item][0] = sprites[3].getFrameWidth(item);
          sizeTable[item][1] = sprites[3].getFrameHeight(item);
        }
        drawMap(0, 0);
        return;
        
      case 2:
        loadImage(72);
        loadImage(73);
        loadImage(84);
        loadImage(85);
        return;
        
      case 3:
        loadImage(74);
        loadImage(75);
        loadImage(76);
        return;
        
      case 4:
        loadImage(77);
        loadImage(78);
        loadImage(79);
        loadImage(80);
        return;

      case 5:
        loadImage(81);
        loadImage(82);
        GameEngine.closeChunk();
        break;
    }
  }

  /** Releases assets and clears the menu. */
  private void resetState()
  {
    clearAssets();
    resetMenu();
    
    if (!BoxALMidlet.noManualGc)
    {
      System.gc();
    }
  }

  /** Starts a new game and saves it. */
  final void startNewGame()
  {
    if (gameData2 != null)
    {
      gameData2.game = null;
      gameData2 = null;
    }
    gameData2 = new PetState(this);
    gameData2.initialize("xx", 0);
    gameData2.resetActions();

    setMapMode(gameData2.mode);
    angle = 0;
    angularVelocity = 0;
    arcAngle2 = 0;
    coinsPending = 0;
    frameTicksA = 0;
    selectedTile = 0;
    saveGame();
  }

  /** Resets the map state and progress. */
  private void resetProgress()
  {
    angle = 0;
    angularVelocity = 0;
    arcAngle2 = 0;
    coinsPending = 0;
    frameTicksA = 0;
    drawMap(lastScreenIndex + 1, 0);
  }
}
