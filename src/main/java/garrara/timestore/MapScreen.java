/*
 * Draws a horizontally wrapping world map with a movable crosshair, and shows the local clock and
 * the time in the city dot nearest the crosshair. Drawing is double buffered: scrollImage caches
 * the visible map and is redrawn only when the scroll position changes, then paint copies it into
 * backBuffer, adds the crosshair, texts and a blinking city marker, and copies the result to the
 * screen. Direction keys wake a runner thread that repeats handleGameKey with acceleration while
 * the key is held, and a blink thread toggles the marker flags. initLayout must run before the
 * first paint.
 */
package garrara.timestore;

import garrara.GlobalTime;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays a map allowing panning, selecting timezones and displaying a local clock.
 */
public class MapScreen extends Canvas implements Runnable,CommandListener {

  private GlobalTime globalTime;

  private Command exitCommand;

  private Command aboutCommand;
  
  private Command setCityCommand;
  
  private Command setTimeCommand;
  
  private Command findCityCommand;
  
  private Command helpCommand;
  
  private static final int MARGIN = 20;

  private int cursorX = 0;

  private int cursorY = 0;

  /**
   * Key code replayed by the runner thread on every step.
   */
  private int lastKey;

  private Thread inputThread;

  private Thread animThread;  
  
  public boolean running = true;

  private boolean keyHeld;
  
  /**
   * Red component of the crosshair: 255 on colour displays, otherwise 0 (black), in which case the
   * blink thread also flashes the crosshair through crosshairVisible.
   */
  private int crosshairRed;
  
  /**
   * Toggled by the blink thread; the nearest city's marker is drawn in white only while this is
   * false.
   */
  private boolean markerVisible = true;
  
  private boolean crosshairVisible = true;

  private Image backBuffer;

  private Graphics backGraphics;

  private Image mapImage;

  private int viewWidth;

  private int viewHeight;

  /**
   * Map column shown at screen x 0; it wraps and ranges from 0 up to the map width inclusive.
   */
  private int scrollX;

  private int scrollY;
  
  /**
   * -1 never matches a real scroll position, so the first paint always fills scrollImage.
   */
  private int lastScrollX = -1;
  
  private int lastScrollY = -1;

  /**
   * Crosshair position in map coordinates, recomputed by paint and set directly by centerOn;
   * findCityRange reads it.
   */
  private int cursorMapX;

  private int cursorMapY;

  /**
   * Y location to display info (varies with screen height)
   */
  private int infoY;

  /**
   * firstCity and lastCity are inclusive positions in mapX and cityOrder, not city indices;
   * lastCity can be firstCity - 1 when no city is in range.
   */
  private int firstCity;

  private int lastCity;

  private Font fontPlain = Font.getFont(0, 0, Font.SIZE_SMALL);
  
  private Font fontItalic = Font.getFont(0, Font.STYLE_ITALIC, Font.SIZE_SMALL);

  private StringBuffer localText = new StringBuffer();
  
  private StringBuffer cityText = new StringBuffer();
  
  private Calendar calendar = Calendar.getInstance();
  
  /**
   * Local time in milliseconds after the saved adjustment, without the daylight-saving hour; the
   * other cities' times are derived from it.
   */
  private long localMillis;

  private int localCityIndex;

  private long localZoneOffset;

  private long timeOffset;

  private String localCityName;

  private int lastCityIdx;

  private Image scrollImage;

  private long nowMillis;

  /**
   * Starts at 0, so the first paint always rebuilds the clock text.
   */
  private long lastClockMillis;

  private boolean clockDue;

  /**
   * Generation count for blink threads; each thread stops once a newer one has incremented it.
   */
  private int threadCount;

  public MapScreen(GlobalTime globalTime)
  {
    this.globalTime = globalTime;
  }

  /**
   * For a 200-pixel-high canvas with a 20-pixel bottom inset and a 15-pixel font, height is 180 and
   * viewHeight is 150; the city line is drawn at y 150 and the local line at infoY 165. Throws if
   * the map image is not loaded.
   */
  public void initLayout() throws Exception {

    int width;
    int height;

    // Get height allows for softkeys.
    height = getHeight() - SiemensAppResources.instance.bottomInset;
    width = this.getWidth();

    // Create double buffer.
    backBuffer = Image.createImage(width, height);
    backGraphics = backBuffer.getGraphics();
    viewWidth = width;

    clearArea(backGraphics, height);

    SiemensAppResources.instance.loadWorldMap();
    mapImage = SiemensAppResources.instance.worldMap;
    if (mapImage == null) {
        throw new Exception("Couldn't load map");  
    }

    // Work out viewport and scrolling area.
    if (mapImage.getWidth() < viewWidth)
      viewWidth = mapImage.getWidth();

    // Two text lines are kept below the map; if the map is shorter than the space, the map area
    // shrinks and the text lines move up with it.
    viewHeight = height - 2 * backGraphics.getFont().getHeight();

    if (mapImage.getHeight() < viewHeight) {
      viewHeight = mapImage.getHeight();
      height = viewHeight + 2* backGraphics.getFont().getHeight();
    }

    // Create image for the scrolling area.
    scrollImage = Image.createImage(viewWidth, height);
    Graphics g = scrollImage.getGraphics();
    clearArea(g, height);
    g = null;

    // Info to display
    infoY = viewHeight + backGraphics.getFont().getHeight();
  
    // Initialize buttons and menu
    exitCommand = new Command(SiemensAppResources.instance.exitLabel,
        Command.EXIT, 1);
    findCityCommand = new Command(SiemensAppResources.instance.findCityLabel,
        Command.SCREEN, 1);
    aboutCommand = new Command(SiemensAppResources.instance.aboutLabel, Command.SCREEN, 2);
    setCityCommand = new Command("Set local city", Command.SCREEN, 3);
    setTimeCommand = new Command("Set local time", Command.SCREEN, 4);
    helpCommand = new Command("Help", Command.SCREEN, 5);
    
    addCommand(exitCommand);
    addCommand(findCityCommand);
    addCommand(aboutCommand);
    addCommand(setCityCommand);
    addCommand(setTimeCommand);
    addCommand(helpCommand);
    setCommandListener(this);

    if (globalTime.getDisplay().isColor())
      crosshairRed = 255;
  }
  
  /**
   * Leaves black as the current colour for the drawing that follows.
   */
  private void clearArea(Graphics g,int height) { 
    g.setColor(255,255,255);
    g.fillRect(0, 0, viewWidth, height);
    g.setColor(0,0,0);
  }
  /**
   * Stop animation - used when a fullscreen alert is displayed, or when the screen is hidden.
   */
  public final void stopAnimation() {
    running= false;
  }

  /**
   * Start animation - used when the screen is shown again.
   */
  public final void resume() {
    running= true;
    
    startBlinking();
  }
  
  public final void startBlinking() {
    // Each cycle of about 450 ms flashes the crosshair (on monochrome displays only) and then
    // toggles the city marker; serviceRepaints puts each state on screen before the thread sleeps.
    animThread= new Thread(new Runnable() {

      public void run() {

        // A newer blinking thread makes this one stop.
        int generation = ++threadCount;
        try {
          while (true) {
            if(!running)
              return;
            if (crosshairRed != 255) {
              crosshairVisible = !crosshairVisible;
              repaint();
              serviceRepaints();
            }
            Thread.sleep(150);
            
            if(!running)
              return;
            markerVisible = !markerVisible;
            repaint();
            serviceRepaints();
            Thread.sleep(300);
            // A later startBlinking has incremented threadCount, so this thread exits after its
            // current cycle.
            if(generation != threadCount)
              return;
          }
        } catch(InterruptedException ignore) { 
        }
      }
    });
    animThread.start();
  }

  
  /**
   * Reads the home zone and the saved adjustment from settings; resetting lastClockMillis and
   * lastCityIdx makes the next paint rebuild the clock and the city line from the new base.
   */
  public final void refresh() {
    
    lastClockMillis = 0;
    localCityIndex = globalTime.getSettings().cityIndex;
    localZoneOffset = CityData.zoneOffset(localCityIndex);
    timeOffset = globalTime.getSettings().timeOffset;
    localCityName = CityData.cityNames[localCityIndex];
    lastCityIdx = -1;
  }

  protected void paint(Graphics g)
  {
    // Uses the same lock as findCityRange, so the city window cannot change in the middle of a
    // paint.
    synchronized(this) {
    try {
      if (mapImage != null)
      {
        // See if we need to redraw scroller.
        if (scrollX != lastScrollX || scrollY != lastScrollY) {
          Graphics g2 = scrollImage.getGraphics();
          g2.setClip(0, 0, viewWidth, viewHeight);
          g2.translate(-scrollX, -scrollY);
          g2.drawImage(mapImage, 0, 0,Graphics.TOP | Graphics.LEFT);
          // When the view extends past the map's right edge, a second copy drawn one map width
          // further right fills the gap: with a 180-pixel map, a 100-pixel view and scrollX 120,
          // screen x 60 to 99 shows map x 0 to 39.
          if (mapImage.getWidth() - scrollX < viewWidth) {
            // If crossing boundary we need to also draw left part of image.
            g2.drawImage(mapImage, mapImage.getWidth(), 0,Graphics.TOP | Graphics.LEFT);
          }
          g2.translate(scrollX, scrollY);
          g2.setClip(0, 0, getWidth(), getHeight());            
          lastScrollX = scrollX;
          lastScrollY = scrollY;
          g2 = null;
        }
        backGraphics.drawImage(scrollImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      
      if (crosshairVisible) {
        backGraphics.setColor(crosshairRed, 0, 0);
      } else {
        backGraphics.setColor(255,255,255);
      }
      backGraphics.drawLine(cursorX - 4, cursorY, cursorX + 4, cursorY);
      backGraphics.drawLine(cursorX, cursorY - 4, cursorX, cursorY + 4);
      backGraphics.setColor(0,0,0);
      
      nowMillis = System.currentTimeMillis();
      // See if our local clock needs updating.
      if (nowMillis - lastClockMillis > 5000) {
        clockDue = true;
      } else {
        clockDue = false;
      }
      if (clockDue) {
        lastClockMillis = nowMillis;
        Date now = new Date();
        localText.setLength(0);
        calendar.setTime(now);
        localMillis = calendar.getTime().getTime();
        localMillis += timeOffset;
        // Show the local time an hour later during daylight saving.
        if (CityData.isDaylight(localCityIndex)) {
          localMillis += CityData.oneHourMillis;
        }
        now.setTime(localMillis);
        if (CityData.isDaylight(localCityIndex)) {
          localMillis -= CityData.oneHourMillis;
        }
        calendar.setTime(now);
        CityData.formatTime(localText, calendar);
        // Mark daylight saving time.
        if (CityData.isDaylight(localCityIndex)) {
          localText.append('*');
        }
        if (SiemensAppResources.instance.timeEnabled) {
          localText.append(' ');
          localText.append(localCityName);
        }
      }

      if (SiemensAppResources.instance.timeEnabled) {
        backGraphics.setFont(fontItalic);
        backGraphics.drawString(localText.toString(), 0, infoY, Graphics.LEFT | Graphics.TOP);
        backGraphics.setFont(fontPlain);
      }

      // See if we are near a city dot.
      cursorMapX = cursorX + scrollX;
      // Maps a crosshair that sits over the repeated copy back onto the first copy.
      if(cursorMapX > mapImage.getWidth())
        cursorMapX -= mapImage.getWidth();
      // Keys and taps move the crosshair after the last paint, so the city window follows here.
      findCityRange();
      
      cursorMapY = cursorY + scrollY;
      int smallestIdx = -1;
      int dy = 0;
      int smallestDist = 0;
      // Only the x window from findCityRange is searched; mapX is indexed by position, while mapY
      // needs the city from cityOrder. Cities within MARGIN vertically are scored by dx + dy, the
      // lowest score wins and ties keep the earlier position: a crosshair at (100, 30) and a dot
      // at (103, 25) score 3 + 5 = 8.
      for(int j = firstCity;j <= lastCity;j++) {
        dy = Math.abs(CityData.mapY[CityData.cityOrder[j]] - cursorMapY);
        // Check for hits on y.
        if (dy <= MARGIN) {
          // Check x.
          int distance = Math.abs(CityData.mapX[j] - cursorMapX) + dy;
          if(smallestIdx == -1) {
            smallestIdx = j;
            smallestDist = distance;
          } else {
            if(distance < smallestDist) {
              smallestIdx = j;
              smallestDist = distance;
            }
          }
        }
      }
      
      if (smallestIdx != -1) {
        int cx = CityData.mapX[smallestIdx];
        int cityIdx = CityData.cityOrder[smallestIdx];
        
        // See if city changed or we should update the clock.
        if(cityIdx != lastCityIdx || clockDue) {
          lastCityIdx = cityIdx;
          cityText.setLength(0);
          long cityZoneOffset = CityData.zoneOffset(lastCityIdx);
          // Removes the home zone offset and adds the target city's: with a home offset of 3600000
          // and a target of 34200000, 30600000 ms, eight and a half hours, is added.
          long cityMillis = (localMillis - localZoneOffset) + cityZoneOffset;
          // Add an hour if the city observes daylight saving.
          if (CityData.isDaylight(lastCityIdx)) {
            cityMillis += CityData.oneHourMillis;
          }
          calendar.setTime(new Date(cityMillis));
          CityData.formatTime(cityText, calendar);
          if (CityData.isDaylight(lastCityIdx)) {
            cityText.append('*');
          }
          cityText.append(' ');
          if (SiemensAppResources.instance.timeEnabled) 
              cityText.append(CityData.cityNames[lastCityIdx]);
        }
        backGraphics.setFont(fontPlain);
        backGraphics.drawString(cityText.toString(), 0, viewHeight, Graphics.LEFT | Graphics.TOP);
        if (!SiemensAppResources.instance.timeEnabled) {
          backGraphics.drawString(CityData.cityNames[cityIdx], 0, infoY, Graphics.LEFT | Graphics.TOP);
        }
        // Draw cross hairs.
        if (!markerVisible) {
          int cy = CityData.mapY[cityIdx];
          // A dot to the left of the view is drawn on the repeated copy, one map width further
          // right.
          if(cx < scrollX) {
            cx += mapImage.getWidth();
          }
          backGraphics.translate(-scrollX, -scrollY);
          backGraphics.setColor(255,255,255);
          backGraphics.drawLine(cx - 2, cy, cx + 2, cy);
          backGraphics.drawLine(cx, cy - 2, cx, cy + 2);
          backGraphics.translate(scrollX, scrollY);
        }
      } else {
        // If no city is near, show the local time.
        if (!SiemensAppResources.instance.timeEnabled) {
          backGraphics.setFont(fontItalic);
          backGraphics.drawString("Local", 0, infoY, Graphics.LEFT | Graphics.TOP);
          // Draw local time
          backGraphics.drawString(localText.toString(),
              viewWidth - fontItalic.stringWidth(localText.toString()), 
              infoY, 
              Graphics.LEFT | Graphics.TOP);
        }
      }
      
      g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }
    catch (Throwable t) {
      globalTime.showError(t);
    }
    }
  }

  protected void keyPressed(int keyCode)
  {
    lastKey = keyCode;
    // Only direction keys start the runner, which replays lastKey, so keyRepeated needs no code.
    switch (getGameAction(keyCode))
    {
      case Canvas.UP:
      case Canvas.DOWN:
      case Canvas.LEFT:
      case Canvas.RIGHT: {
        startRunner();
        break;
      }
    }
  }

  protected void keyReleased(int keyCode)
  {
    // Ends the runner's inner loop; the thread then waits for the next startRunner.
    keyHeld = false;
  }

  protected void keyRepeated(int keyCode)
  {
  }

  /**
   * Touches within MARGIN of the left or right edge pin the crosshair there and scroll one pixel
   * per event, wrapping between 0 and the map width; a touch on row 0 or below viewHeight scrolls
   * vertically until it reaches the map's top or bottom edge. Ignored unless pointerEnabled is set.
   */
  protected void pointerPressed(int x, int y) {
    if (SiemensAppResources.instance.pointerEnabled){
      if(x < MARGIN) {
        cursorX = MARGIN;
        if(scrollX > 0) {
          scrollX--;
        } else {
          scrollX = mapImage.getWidth();
        }
      }
      else if(x > viewWidth - MARGIN) {
        cursorX = viewWidth - MARGIN;
        if(scrollX < mapImage.getWidth())
          scrollX++;
        else
          scrollX = 0;
      } else {
        cursorX = x;
      }
      
      if(y == 0) {
        cursorY = 0;
        if(scrollY > 0)
          scrollY--;
      } else if(y > viewHeight) {
        cursorY = viewHeight;
        if (scrollY + viewHeight < mapImage.getHeight())
          scrollY++;
      } else {
        cursorY = y;
      }
      findCityRange();
      repaint();
      serviceRepaints();
    }
  }

  /**
   * Dragging and releasing reuse pointerPressed, so holding a touch near an edge keeps scrolling
   * with each event.
   */
  protected void pointerDragged(int x, int y) {
    if (SiemensAppResources.instance.pointerEnabled){
    pointerPressed(x, y);
    }
  }

  protected void pointerReleased(int x, int y) {
    if (SiemensAppResources.instance.pointerEnabled){
    pointerPressed(x, y);
    }
  }

  /**
   * Moves one pixel per call: the crosshair moves first, and the map scrolls only after the
   * crosshair reaches its limit, which horizontally is MARGIN from each edge. Horizontal scrolling
   * wraps; vertical scrolling stops at the map edges. Only horizontal moves refresh the city
   * window, because that window depends only on x.
   */
  public final void handleGameKey(int keyCode)
  {
    lastKey = keyCode;
    switch (getGameAction(keyCode))
    {
      case Canvas.UP:
        if(cursorY > 0) {
          cursorY--;
        } else {
          if(scrollY > 0)
            scrollY--;
        }
        break;
        
      case Canvas.LEFT:
        if(cursorX > MARGIN)
          cursorX--;
        else if(scrollX > 0)
          scrollX--;
        else {
          scrollX = mapImage.getWidth();
        }
        findCityRange();
        break;
        
      case Canvas.RIGHT:
        if(cursorX < viewWidth - MARGIN)
          cursorX++;
        else if(scrollX < mapImage.getWidth()) {
          scrollX++;
        }
        else
          scrollX = 0;
        findCityRange();
        break;
        
      case Canvas.DOWN:
        if(cursorY < viewHeight)
          cursorY++; 
        else
          if(scrollY + viewHeight < mapImage.getHeight())
            scrollY++;
        break;
    }
  }

  /**
   * Position screen crosshair on top of a given maplocation.
   * @param x Map x location
   * @param y Map y location
   */
  public final void centerOn(int x, int y)
  {
    // For a 100-pixel view and x 30, cursorX is 50 and scrollX is -20, which wraps to 160 on a
    // 180-pixel map.
    cursorX = viewWidth / 2;

    cursorMapX = x;
    cursorMapY = y;

    scrollX = cursorMapX - cursorX;

    // Check if left of map.
    if (scrollX < 0) {
      // Wrap.
      scrollX += mapImage.getWidth();
    }

    // 1/2 viewport height in pixels.
    int scrollMargin = viewHeight / 2;

    // Check if at very top of map.
    if (y < scrollMargin) {
      // Near the top, scrolling stays at 0 and the crosshair moves up instead; near the bottom,
      // the view is pinned to the map's last rows.
      cursorY = y;
      scrollY = 0;
    } else {
      // Check if at very bottom of map.
      if (mapImage.getHeight() - y < scrollMargin) {
        scrollY = mapImage.getHeight() - viewHeight;
        cursorY = y - scrollY;
      } else {
        // Otherwise use center.
        cursorY = scrollMargin;
        scrollY = y - cursorY;
      }
    }

    findCityRange();
  }

  /**
   * Finds the range of cities (in map x order) that lie within MARGIN of the cursor's map x location.
   */
  private synchronized final void findCityRange()
  {
    // firstCity becomes the first position whose x reaches cursorMapX - MARGIN, and lastCity the
    // last one below cursorMapX + MARGIN: with cursorMapX 100 the range is 80 to 119, giving
    // positions 24 (x 80) to 63 (x 118). If the first x checked is already past the range,
    // lastCity ends at firstCity - 1.
    firstCity = 0;

    // Lowest x in range.
    int minX = cursorMapX - MARGIN;
    // Highest x in range.
    int maxX = cursorMapX + MARGIN;

    while (firstCity < CityData.mapX.length && CityData.mapX[firstCity] < minX)
    {
      firstCity++;
    }

    lastCity = firstCity;
    while (lastCity < CityData.mapX.length)
    {
      if (CityData.mapX[lastCity] >= maxX)
      {
        break;
      }
      lastCity++;
    }
    lastCity--;
  }

  /**
   * The first press creates the runner, and later presses wake it. notify must run inside
   * synchronized(this), the monitor the runner waits on.
   */
  public final void startRunner()
  {
    keyHeld = true;
    if (inputThread == null)
    {
      inputThread = new Thread(this);
      inputThread.start();
    } else
    {
      synchronized (this)
      {
        notify();
      }
    }
  }

  /**
   * While the key is held, each step moves, repaints and sleeps so that it takes at least 50 ms;
   * the thread then waits for startRunner. Clearing running ends the loop only after the next
   * wake-up. An interrupt ends the thread and clears inputThread, so the next press starts a new
   * one.
   */
  public void run()
  {
    try
    {
      // Thread stops when this becomes false.
      while (running)
      {
        long t = System.currentTimeMillis();
        int step = 0;
        while (keyHeld)
        {
          // step counts the steps of the current press to accelerate movement: steps 1 and 3 do
          // nothing, steps 0, 2 and 4 to 7 move once, steps 8 to 11 move twice, and from step 12
          // the default case moves once and falls through for two more moves, three in all.
          switch (step++)
          {
            case 0:
            case 2:
            case 4:
            case 5:
            case 6:
            case 7:
              handleGameKey(lastKey);
            break;
            
            case 3:
            case 1:
              break;
              
            default:

              handleGameKey(lastKey);
            
            case 8:
            case 9:
            case 10:
            case 11:
              handleGameKey(lastKey);
            handleGameKey(lastKey);
            break;
          }
          
            repaint();
            serviceRepaints();

            long r = System.currentTimeMillis();
            // t holds the time of the previous step, so the sleep extends each step to 50 ms: a
            // step that took 20 ms sleeps 30.
            if(r - t < 50) {
              Thread.sleep(50 - (r - t));
              r = System.currentTimeMillis();
            }

            t = r;
            Thread.yield();
      }
      synchronized (this)
      {
        // A press between the loop's end and here has already sent its notify.
        if (!keyHeld)
          wait();
        }
      }
    } catch (InterruptedException interrupt)
    {
    }
    inputThread = null;
  }

  public void commandAction(Command c, Displayable d)
  {
    if (c == exitCommand)
    {
      // Stores cursorMapX and cursorMapY in the settings fields mapX and mapY, saves
      // them, then calls notifyDestroyed.
      running = false;
      globalTime.getSettings().mapX = cursorMapX;
      globalTime.getSettings().mapY = cursorMapY;
      globalTime.getSettings().save();
      globalTime.getDisplay().setCurrent(this);
      globalTime.notifyDestroyed();
    } else if (c == aboutCommand)
    {
      Alert alert= new Alert("About #!GlobalTime");
      alert.setString("Version " + SiemensAppResources.instance.version + "\n" +
                "Copyright " + SiemensAppResources.instance.year + " Sample Apps Inc\n" +
                "Jane Doe");
      // Alert.FOREVER keeps the alert up until the user dismisses it.
      alert.setTimeout(Alert.FOREVER);
      globalTime.getDisplay().setCurrent(alert);
    } else if (c == findCityCommand) {
      // Animation stops before another screen is shown; showNotify restarts it when the map is
      // shown again.
      stopAnimation();
      CityListScreen cityListScreen = globalTime.getFindCityScreen();
      cityListScreen.afterInit();
      globalTime.getDisplay().setCurrent(cityListScreen);
    } else if (c == setCityCommand) {
      stopAnimation();
      LocalCityScreen localCityScreen = globalTime.getLocalCityScreen();
      localCityScreen.afterInit();
      globalTime.getDisplay().setCurrent(localCityScreen);
    } else if (c == setTimeCommand) {
      stopAnimation();
      LocalTimeScreen localTimeScreen = globalTime.getLocalTimeScreen();
      localTimeScreen.resetDate();
      globalTime.getDisplay().setCurrent(localTimeScreen);
    } else if (c == helpCommand) {
      Alert alert= new Alert("#!GlobalTime Help");
      alert
              .setString("A city currently observing daylight savings has a * beside the time. Please visit clockapps.example for more help.");
      alert.setTimeout(Alert.FOREVER);
      globalTime.getDisplay().setCurrent(alert);
    }
  }

  protected void hideNotify() {
    super.hideNotify();
    stopAnimation();
  }

  /**
   * Starts a fresh blink thread; the threadCount check stops any older thread that is still
   * sleeping.
   */
  protected void showNotify() {
    super.showNotify();
    resume();
  }
}
