/*
 * Runs the program from one static state held in gameState. init builds the sine and arctangent
 * tables, seeds the random generator, allocates the game modules and enters state 0. The input
 * callbacks only gather raw key bits and the pointer position between frames. Once per frame,
 * update maps them to action bits in keyState, runs the current state's branch, and sleeps to hold
 * the pace. setState prepares each state on entry, and the timed states 0, 3 and 5 count
 * stateTimer up to stateLimit + 2 before moving on to nextState.
 */
package unnamed;

/**
 * Main loop for the game: one static state machine driven by update() each frame and renderFrame()
 * for drawing, with gameState choosing the branch in both.
 */
public final class GameCore implements GameState, SoundLoader {

	/**
	 * This is frames per second in play: BallPhysics scales speeds and gravity by it, update paces
	 * state 6 with it, and resume uses it as a one-second countdown.
	 */
	public static int frameRate = 24;

	public static int gameState;

	public static GameImage logoImage;

	public static GameImage possessionBarImage;

	public static GameImage goldenBallImage;

	public static GameImage bgGreenImage;

	public static GameImage mascotBigImage;

	public static GameImage headerImage;

	/**
	 * Logo step in state 2: it is -1 on entry and counts up to 3, when the loading state 3 begins.
	 */
	private static int logoStep;

	private static int logoTime;

	/**
	 * Step counter of the timed states 0, 3 and 5; it starts at -2 on entry and reaches 0 on the
	 * second update.
	 */
	private static int stateTimer;

	private static int stateLimit;

	private static int nextState;

	private static int stateMode;

	public static int pendingAction = -1;

	public static int stateFlag;

	public static boolean active;

	public static boolean introDone = false;

	/**
	 * Counted down on every update; states 4 and 8 restart the menu music when it reaches 0, which
	 * after resume is frameRate updates later.
	 */
	private static int frameCounter = -1;

	protected static int pointerX;

	protected static int pointerY;

	protected static boolean pointerDown;

	private static int spareA = 0;

	private static int spareB = 0;

	private static Media soundPlayer;

	private static final String soundSuffixes[] = { ".wav", ".mid" };

	/**
	 * One flag per sound id 0 to 3, set only when loadSound found a file, and checked by
	 * playSound.
	 */
	private static boolean soundLoaded[] = new boolean[ 4 ];

	private static boolean soundReady;

	private static final String soundExts[] = { ".qcp", ".mid" };

	public static MainCanvas display;

	private static int keysPressed, keysReleased;

	public static int keysDown;

	public static int keyState;


	public static int replayFrames = 0;


	/**
	 * Frames of play (state 6) since AppState last started or resumed the match.
	 */
	public static int tickCount;

	public static MoreGamesScreen moreGamesScreen;

	private static volatile int syncCounter = 0;

	/**
	 * Set by the first play frame; from then on update subtracts each frame's work time from its
	 * sleep.
	 */
	private static boolean frameTimerStarted;

	private static long lastFrameTime;

	private static void clearInput()
	{
		keysDown = 0;
		keyState = 0;
	}

	/**
	 * Tries "/snd<id>.wav" then "/snd<id>.mid" and marks the id as loaded only when one of them is
	 * found. Otherwise it falls back to ResourceLoader.readSound, which leaves soundLoaded unset,
	 * so playSound stays silent for that id.
	 */
	public final byte[] loadSound( int id )
	{
		byte data[] = null;
		for ( int i = 0; i < 2; i++ )
		{
			data = ResourceLoader.readBytes( new StringBuffer().append( "/snd" ).append( id ).append( soundSuffixes[i] ).toString() );
			if ( data != null )
			{
				soundLoaded[id] = true;
				return data;
			}
		}
		return ResourceLoader.readSound( id );
	}

	public GameCore(MainCanvas canvas)
	{
		display = canvas;

		soundPlayer = Media.getInstance();
		soundPlayer.setSoundLoader( this );
		soundPlayer.setVolume( 40 );
	}

	public final void init()
	{

		display.setSoftkeyHeight( 0 );

		Layer layer = new Layer( 0 );
		layer.enabled = true;

		Sprite sprite = new Sprite( 0 );
		sprite.enabled = true;

		try
		{
			// Any exception here is ignored, so the sound index may be missing or only partly
			// read.
			ResourceStream stream = new ResourceStream(0);
			// The length is in bytes and each entry is a 4-byte int, so a 64-byte stream gives 16
			// ints and a soundCount of 8 pairs.
			int count = stream.getLength() >> 2;
			ResourceLoader.soundCount = count >> 1;
			ResourceLoader.soundIndex = new int[count];
			for (int i = 0; i < count; i++)
				ResourceLoader.soundIndex[i] = stream.readInt();
		}
		catch (Exception ex)
		{
		}
		// Builds a 256-entry table in two halves of 128, the second half being the negation of the
		// first; without the file the table stays all zeros.
		byte[] data = ResourceLoader.readBytes("/sintab.bin");
		int[] sinTable = new int[256];
		if (data != null)
		{
			int ptr = 0;
			for (int t = 0; t < 2; t++)
			{
				// Entries 0–63 are read as 16-bit little-endian values at p = 0, 2, ... 126. Entry
				// 64 is fixed at 65536 and the step turns negative, so entry 64 + k equals entry
				// 64 − k.
				int step = 2, j = 0, p = 0;
				while (j < 128)
				{
					int val;
					if (j == 64)
					{
						val = 65536;
						step = -step;
					}
					else
					{
						val = (data[p] & 255) | ((data[p + 1] & 255) << 8);
					}
					if (t == 1)
						val = -val;
					sinTable[ptr++] = val;
					j++;
					p += step;
				}
			}
		}
		MathUtil.sinTable = sinTable;
		data = ResourceLoader.readBytes("/atan.bin");
		// Expands eight rows into 64 bytes each, giving entries 0–511, and copies data[24..31]
		// into entries 512–519.
		byte atanFull[] = new byte[0x208];
		System.arraycopy(data, 24, atanFull, 512, 8);
		int row = 0;
		int offset = 0;
		while (row < 16)
		{
			byte start = data[row];
			byte delta = data[row + 1];
			// expand 64 entries, adding delta wherever the bit mask is set
			int value = start;
			// maskIndex restarts at 16 for each row, so all eight rows share the 64 mask bits in
			// data[16..23], read from the high bit of each byte down. With start 0, delta 1 and a
			// first mask byte of 0xC0, the entries run 0, 1, 2, 2, ...
			int maskIndex = 16;
			int bit = 7;
			for (int k = 0; k < 64; k++)
			{
				atanFull[k + offset] = (byte) value;
				if ((data[maskIndex] & 1 << bit) != 0)
					value += delta;
				if (--bit < 0)
				{
					bit = 7;
					maskIndex++;
				}
			}
			row += 2;
			offset += 64;
		}
		MathUtil.atanTable = atanFull;
		MathUtil.pairTable = new int[4][2];
		MathUtil.workBuffer = new int[9];
		// The fixed seed is advanced 0 to 65535 times, by the low 16 bits of the clock, so runs
		// usually start at different points of the sequence.
		MathUtil.seed = -739132197L;
		int seedSteps = (int) MainCanvas.nowMillis() & 0xFFFF;
		while (seedSteps-- > 0)
			MathUtil.nextRandom();
		BattleController.allocateArrays();
		Effects.init();
		Effects.initAssets();
		Board.init();
		BallPhysics.trajectories = new int[2][13];
		AppState.init(display);
		setState( 0 );

		for ( int i = 0; i < 4; i++ )
			soundPlayer.prepare( i );
		try
		{
			possessionBarImage = ResourceLoader.loadImage( "/possessionbar.png" );
			goldenBallImage = ResourceLoader.loadImage( "/goldenball.png" );
			bgGreenImage = ResourceLoader.loadImage( "/bg_green.png" );
			mascotBigImage = ResourceLoader.loadImage( "/mascot_big.png" );
			headerImage = ResourceLoader.loadImage( "/m_header.png" );
			Sprite.load( "/mascots.spr" );
		}
		catch ( Exception _ex ) { }

	}

	public final void onKeyPressed( int key, long d )
	{
		// Keys are ignored while the timed loading states 3 and 5 run.
		if ( gameState == 3 || gameState == 5 )
			return;
		keysPressed |= key;
		keysDown |= key;
		// When 0x1000 is pressed in the same frame, bit 32 is dropped, so the pair counts as the
		// 0x1000 key alone.
		if ( ( keysPressed & 32 ) != 0 && ( keysPressed & 0x1000 ) != 0 )
		{
			keysPressed &= ~32;
			keysDown &= ~32;
		}
		if ( gameState == 8 )
			moreGamesScreen.onKey( key );
		else
			BattleController.checkCheatCode( key );
	}

	/**
	 * Handles a key release. The key is recorded in keysReleased so that a tap shorter than one frame
	 * is still seen once by update().
	 */
	public final void onKeyReleased( int key, long d )
	{
		if ( gameState == 3 || gameState == 5 )
			return;
		keysReleased |= key;
		keysDown &= ~key;
	}

	public final void onPointerDragged( int x, int y, long d )
	{
		pointerDown = true;
		pointerX = x;
		pointerY = y;
		AppState.setCursor( x, y );
	}

	public final void onPointerPressed( int x, int y, long d )
	{
		AppState.setCursor( x, y );
		if ( gameState == 8 )
			moreGamesScreen.pointerPressed( x, y );
		pointerDown = true;
		pointerX = x;
		pointerY = y;
	}

	public final void onPointerReleased( int x, int y, long d )
	{
		pointerDown = false;
		pointerX = x;
		pointerY = y;
		GameScreenRenderer.leftKeyPressed = false;
		GameScreenRenderer.sideKeyPressed = false;
		AppState.setCursor( x, y );
	}

	public final void update( long d )
	{
		frameCounter--;
		if ( MultiTapTextInput.isEditing() )
		{
			keysDown = MultiTapTextInput.handleKey( keysDown );
			if ( ( keysDown & 0x1000 ) != 0 )
				keysDown &= ~0x1000;
			keysPressed = keysDown;
		}
		if (gameState != 6 )
		{
			// Outside play, only keys pressed since the last update count, not keys that are held.
			keyState = mapKeys( keysPressed );
		}
		else
		{

			if ( BattleController.matchState == 13 )
			{
				replayFrames++;
			}

			if ( AppState.subState == 23  || AppState.subState == 17 )
			{
				// In these two sub-states, any one of the raw keys 32768, 512, 1 or 2 pressed
				// alone is skipped, and keyState keeps last frame's value.
				if (keysPressed != 32768 && keysPressed != 512 && keysPressed != 1 && keysPressed != 2 )
					keyState = mapKeys( keysPressed );
			}
			else
			{
				// & binds tighter than |, so this is keysDown | (keysPressed & keysReleased): keys
				// still down, plus taps pressed and released within the frame.
				keyState = mapKeys( keysDown | keysPressed & keysReleased );
				if ( gameState == 6 && BattleController.matchState != 7 && BattleController.matchState != 16 &&
						BattleController.matchState != 19 && BattleController.matchState != 13  )
				{
					// A soft key in open play is the user's pause: the same path as an interruption.
					if ( ( keyState & 0x60 ) != 0 )
						onPause();
					if ( ( keyState & 0x40 ) != 0 )
						keyState &= ~0x40;
					if ( ( keyState & 0x20 ) != 0 )
						keyState &= ~0x20;
				}
			}

		}
		keysPressed = 0;
		keysReleased = 0;
		switch ( gameState )
		{
			case 0:
			case 3:
			case 5:
				stateTimer++;
				stateFlag = 0;
				// On the second update after entry, with the timer having started at -2, the
				// previous screen and battle resources are released before any step runs.
				if ( stateTimer == 0 )
				{
					switch ( gameState  )
					{
					case 0:
					case 3:
					case 5:
						moreGamesScreen = null;
						AppState.unloadScreen();
						GameScreenRenderer.clearCaches();

						BattleController.releaseResources();
						break;
					}
					if ( stateFlag != 0 )
						stateTimer = -1;
				}

				// Expiry at stateLimit + 2 is tested before the steps, so timer values 16 and 17
				// pass as idle frames.
				if ( isTimerExpired() )
				{
					pendingAction = -1;
					setState( nextState  );
				}
				else if ( stateTimer >= 0 && stateTimer < stateLimit )
					switch ( gameState )
					{
					case 0:
					case 3:

						AppState.setupScreen( stateMode, stateTimer, pendingAction );
						break;
					case 5:
						// Loading does one part per frame: at timer 0–5 the screen is set up, with
						// AppState 9 entered at 5; at 6–12 stage parts 0–6 load; at 13–15 battle
						// parts 0–2 load.
						if ( stateTimer < 6 )
						{
							AppState.setupScreen( stateMode, stateTimer, pendingAction );
							if ( stateTimer == 5 )
							{
								AppState.enterState( 9 );
								introDone = true;
							}
						}
						else if ( stateTimer < 13 )
							GameScreenRenderer.loadStage( stateTimer - 6 );
						else if ( stateTimer < 16 )
							BattleController.loadStep( stateTimer - 13 );
						Thread.yield();
						break;
					}
				if ( stateFlag != 0 && stateTimer > 0 )
					stateTimer = -1;
				break;



			case 2: // logo display
				int next = -1;
				int t = (int) MainCanvas.nowMillis();
				t -= logoTime;
				// logoStep is -1 on entry, so the first frame unloads the AppState screen and
				// loads logo 0 at once, without waiting 3000 ms.
				if ( logoStep < 0 )
				{

					AppState.unloadScreen();

				}
				if ( t > 3000 || logoStep < 0 )
				{
					logoStep++;
					// Steps 0–2 each load a logo, and step 2 uses the _fr file when currentTeam is
					// 1. At step 3 the last logo is kept and state 3 begins.
					if ( logoStep != 3 )
						logoImage = null;
					if ( logoStep >= 3	)
						next = 3;
					else
					if ( logoStep == 2 && AppState.currentTeam == 1 )
						logoImage = ResourceLoader.loadImage( "/logo" +logoStep + "_fr.png" );
					else
						logoImage = ResourceLoader.loadImage( "/logo" +logoStep + ".png" );

					logoTime = (int) MainCanvas.nowMillis();
				}
				if ( next >= 0 )
					setState( 3  );
				break;
			// States 10 and 7 mark the screen dirty, then fall through to the menu input handling
			// they share.
			case 10:
			case 7:
				AppState.dirty = 1;
			case 1:
			case 4:
				if ( gameState == 4 && frameCounter == 0 )
				{

					BattleController.setMenuMusic(0);

				}
				AppState.handleInput( keyState );

				clearInput();
				break;

			case 11:
				AppState.advance();
				break;
			case 6:
				frameTimerStarted = true;
				tickCount++;
				AppState.handleInput( keyState );

				// A reset request, such as the one onPause sets, leaves play for state 7 before
				// the match advances this frame.
				if ( BattleController.controllers[0].needsReset || BattleController.controllers[1].needsReset )
				{
					setState( 7 );
					break;
				}
				// A replay request opens state 10 only for control type 2. Both flags are cleared
				// either way, and this frame does not tick.
				if ( BattleController.controllers[0].needsReplay || BattleController.controllers[1].needsReplay )
				{
					if ( Board.getControlType(  BattleController.activeSide  ) == 2 )
						setState( 10 );
					BattleController.controllers[0].needsReplay = false;
					BattleController.controllers[1].needsReplay = false;

					break;
				}
				BattleController.tick();
				GameScreenRenderer.updateScene();
				break;
			case 8: // more games
					if ( frameCounter == 0 )
					{
						BattleController.setMenuMusic(0);
					}
				if ( moreGamesScreen.isActive() )
					moreGamesScreen.update();
				else
				{
					AppLauncher.navigate( 2 );
					setState( 4 );
					AppState.enterState( 2  );
				}
				break;
		}

		long timeDiff = 0L;
		if (frameTimerStarted)
		{
			long now = System.currentTimeMillis();
			timeDiff = now - lastFrameTime;
			MainCanvas.nowMillis();
		}

		long sleepTime = 42L - timeDiff;
		if ( gameState == 6 && frameTimerStarted )
		{
			// (1000 + f) / f equals 1000 / f plus one. A rate of 24 gives 1024 / 24 = 42 ms; a
			// rate of 12 is treated as 11, giving 1011 / 11 = 91 ms.
			int frames = frameRate;
			if ( frames == 12 )
				frames = 11;
			sleepTime = (1000 + frames) / frames - timeDiff;
		}
		try
		{
			if ( sleepTime > 0L )
				Thread.sleep( sleepTime );
		}
		catch ( Exception _ex )
		{
		}

		if (frameTimerStarted)
			lastFrameTime = System.currentTimeMillis();
	}

	public final void onPause()
	{
		soundPlayer.releaseCurrent();
		GameScreenRenderer.pause();
		AppState.nextScreen = -1;
		// In open play, outside matchStates 7, 16, 19 and 13 and unless mode 5 is looping, both
		// controllers get a reset request. The next play update then switches to state 7, and
		// nextScreen keeps the sub-state to return to.
		if ( gameState == 6 && BattleController.matchState != 7 && BattleController.matchState != 16 &&
				BattleController.matchState != 19 && BattleController.matchState != 13 )
		{
			if ( ( BattleController.mode != 5 || !BattleController.isLooping ) )
			{
				AppState.counters[1] = 0;
				BattleController.controllers[1].needsReset = true;
				BattleController.controllers[0].needsReset = true;
				AppState.nextScreen = AppState.subState;
			}
		}
	}

	public final void resume()
	{
		AppState.dirty = 1;
		clearInput();
		keysReleased = 0;
		// Starts the one-second countdown after which states 4 and 8 restart the menu music.
		frameCounter = frameRate;
		GameScreenRenderer.leftKeyPressed = false;
		GameScreenRenderer.sideKeyPressed = false;
		GameScreenRenderer.lastTime = System.currentTimeMillis();
	}

	public final void renderFrame( Graphics g )
	{
		AppLauncher.setGraphics( g );
		switch ( gameState )
		{
		case 0:
		case 3:
			break;

		case 4:
		case 1:

			AppState.render( g );
			break;

		case 2:
			g.setColor( 0xffffff );
			// The logo screen is a fixed 240 by 400 white area, with the image drawn at its centre
			// point using Sprite.anchor(3).
			g.fillRect( 0, 0, 240, 400);
			if ( logoImage != null )
			{
				g.setClip( 0, 0, 240, 400 );
				g.drawImage( logoImage, 240 >> 1, 400 >> 1, Sprite.anchor( 3 ) );
			}
			break;


		case 5:
			AppState.drawSplash( g );
			if ( introDone )
			{
				AppState.dirty = 1;
				AppState.render( g );
			}
			break;

		case 6:
			try
			{
				GameScreenRenderer.renderScene( g );
			}
			catch (Exception e) {

			}
			break;

		case 7:
		case 10:
			// The play scene under a menu is redrawn only while AppState.dirty is positive; the
			// menu itself is drawn every frame.
			if ( AppState.dirty > 0 )
				try {
					GameScreenRenderer.renderScene( g );
				}
				catch (Exception e) {

				}
			AppState.render( g );
			break;

		case 8:
			if ( moreGamesScreen.isActive() )
				moreGamesScreen.draw( g );
			break;

		case 11:
			break;
		}

	}

	public static void setState( int state )
	{
		int old = gameState;
		keyState = 0;
		gameState = state;
		switch ( gameState )
		{
		case 3:
			Sprite.activeFrame = 0;
			AppState.resetScreen();
			// Timed states start at -2 so that cleanup at 0 runs on the second update after entry;
			// with a limit of 16 they end on the 20th update.
			stateTimer = -2;
			stateMode = 1 ;
			stateLimit = 16;
			nextState = 4 ;
			soundPlayer.releaseCurrent();
			break;
		case 0:
			stateTimer = -2;
			stateMode = 2 ;
			stateLimit = 16 ;
			nextState = 1;
			break;
		case 2:
			logoStep = -1;
			logoImage = null;
			break;
		case 5:
			Sprite.activeFrame = 0;
			AppState.resetScreen();
			stateTimer = -2;
			stateMode = 3;
			stateFlag = 0;
			stateLimit = 16;
			// When AppState.exitRequested is set, loading ends in state 7 instead of play.
			if ( AppState.exitRequested )
				nextState = 7;
			else
				nextState = 6;
			introDone = false;
			soundPlayer.releaseCurrent();
			break;

		case 7:
			if ( old == 6 )
			{
				AppState.nextScreen = -1;
				for ( int i = 0; i < 2; i++ )
					if ( BattleController.controllers[i].state.isRunning() )
						BattleController.controllers[i].state.restart();
			}
			// The screen shown is the one chosen by the first test below that matches, so the
			// order of these checks decides it.
			if ( ( BattleController.mode == 3 ) || ( BattleController.mode == 2 ) )
			{

				if ( BattleController.mode == 3 )
				{
					AppState.enterState( 2 );
					break;

				}
				if ( AppState.lesson == -1 )
				{
					AppState.enterState( 19 );
				}
				else
				if ( BattleController.mode == 2 )
				{
					AppState.enterState( 8 );
				}

				else
					AppState.enterState( 7 );
				break;
			}
			if ( ( BattleController.mode == 3 ) || ( BattleController.mode == 5 ) ||
					( BattleController.mode == 1 && AppState.gameMode == 3 ) )
			{
				if ( old == 6 )
					AppState.nextScreen = AppState.subState ;
				if ( BattleController.mode != 5 )
					AppState.enterState( 7 );
				else
				{
					if (!BattleController.isLooping )
						AppState.enterState( 2 );
				}
				break;
			}
			if ( old == 6 )
				AppState.nextScreen = AppState.subState ;
			if ( AppState.matchOver )
			{
				AppState.enterState( 2  );
				break;
			}
			if ( BattleController.matchState == 4 || BattleController.matchState == 15 )
			{
				AppState.enterState( 7 );
				break;
			}
			if ( ( BattleController.updateFollowMode() || ( BattleController.difficulty == 4 ) ) )
			{
				AppState.enterState( 1  );
				break;
			}
			if ( Board.pendingMessage != null )
			{
				AppState.enterState( 7 );
				break;
			}
			// Sum of the decide delay for this difficulty and the chain count; matchState 1 with a
			// sum of 0 goes to screen 2.
			int steps = BattleController.decideDelays[BattleController.difficulty] + BattleController.chainCount;
			if ( BattleController.matchState == 1 && steps == 0 )
			{
				AppState.enterState( 2 );
				break;
			}
			if ( BattleController.matchState == 3 || BattleController.matchState == 5 || BattleController.matchState == 6 ||
					BattleController.matchState == 10 || BattleController.matchState == 11 || BattleController.matchState == 14  ||
					BattleController.matchState == 17 )
			{
				AppState.enterState( 1 );
				break;
			}
			AppState.enterState( 0 );
			break;
		case 10:
			AppState.nextScreen = 22 ;
			AppState.enterState( 18 );
			break;
		case 4:
			if ( logoImage != null )
				logoImage = null;
			AppState.pendingSelection = -1;
			if ( old != 8 )
				BattleController.setMenuMusic(0);

			AppState.prepare();
			if ( !AppState.ready )
				AppState.startLoading();
			break;
		case 11:
			// Lessons 1 to 3 all end with soft keys (14, 9); any other lesson returns without
			// changing the soft keys.
			switch ( AppState.lesson )
			{
			case 2:
			  AppState.setSoftKeys( 19, 9 );
			case 1:
			  AppState.setSoftKeys( 14, 9 );
			  break;

			case 3:
			 break;

			default:
			 return;
			}
			AppState.setSoftKeys( 14, 9 );
			break;

		case 8: // more games
		{
			AppState.setSoftKeys( 9, 9);
			AppLauncher.navigate( 5 );
			moreGamesScreen.show( "mnu" );
		}
		break;

		case 6:
			// Entering play marks AppState as ready, so a later entry into state 4 skips
			// startLoading.
			AppState.ready =true;
		default:
			return ;
		}

	}

	public static void initMoreGames() {
		moreGamesScreen = new MoreGamesScreen( 240, 400 );
		Object[] entries = AppState.getSpriteSet();
		moreGamesScreen.setEntries( entries );

		String entry = "/moregames";
		byte data[] = ResourceLoader.decode( entry, null, 0 );
		moreGamesScreen.setData( data );
	}

	public final void destroy()
	{
		// Sound and screens are released first, then the shared tables and module state are
		// dropped, so init must run again before any update.
		soundPlayer.releaseCurrent();
		AppState.unloadScreen();
		GameScreenRenderer.clearCaches();
		BattleController.releaseResources();
		ResourceLoader.soundIndex = null;

		MathUtil.sinTable = null;
		MathUtil.atanTable = null;
		MathUtil.pairTable = null;
		MathUtil.workBuffer = null;

		BattleController.destroy();
		Board.destroy();
		Effects.destroy();
		BallPhysics.trajectories = null;

		AppState.destroy();
	}

	public static void playSound( int pri, int sndId )
	{
		if ( !soundPlayer.isEnabled() )
			return;
		if ( !soundLoaded[pri] )
			return;
		// pri picks both the loaded flag and the sound to play. Bit 2 of sndId makes it loop
		// without end (repeat -1) and bit 8 selects play mode 1, so sndId 10 does both.
		if ( ( sndId & 2 ) == 2 )
			soundPlayer.setRepeatCount( -1);
		else
			soundPlayer.setRepeatCount( 1 );
		if ( ( sndId & 8 ) == 8 )
			soundPlayer.setPlayMode( 1 );
		else
			soundPlayer.setPlayMode(0);
		soundPlayer.play( pri );
	}

	public static void resetSound()
	{
		soundPlayer.releaseCurrent();
	}

	public static void setSoundEnabled( boolean enabled )
	{
		soundPlayer.setEnabled( enabled );
	}

	public static void setSoundLevel( int level )
	{
		if ( soundReady )
			soundPlayer.vibrate( level );
	}

	public static boolean isSoundEnabled() {
		return soundPlayer.isEnabled();
	}

	public static boolean isSoundLoaded( int index ) {
		return soundLoaded[0];
	}

	public static void setSoundReady(boolean ready)
	{
		soundReady = ready;
	}


	public static boolean isTimerExpired()
	{
		if ( stateTimer >= stateLimit + 2 )
			return true;
		else
			return false;
	}



	// translates raw key bits into game action bits
	private static int mapKeys( int keys )
	{
		int t = 0;
		// Several raw keys share one action: 1 and 512 give 4, 2 and 32768 give 8, 4 and 2048 give
		// 1, 8 and 8192 give 2, and 16 and 0x1000 give 16, while 32 and 64 swap to 64 and 32.
		if ( ( keys & 1 ) != 0 )
			t = 4;
		if ( (keys & 2) != 0 )
			t |= 8;
		if ( ( keys & 4 ) != 0 )
			t |= 1;
		if ( (keys & 8) != 0 )
			t |= 2;
		if ( (keys & 16) != 0 )
			t |= 16;
		if ( (keys & 32) != 0 )
			t |= 64;
		if ( ( keys & 64 ) != 0 )
			t |= 32;
		if ( (keys & 128) != 0 )
			t |= 128;
		if ( (keys & 131072) != 0 )
			t |= 256;
		if ( (keys & 512) != 0 )
			t |= 4;
		if ( (keys & 32768) != 0 )
			t |= 8;
		if ( (keys & 2048) != 0 )
			t |= 1;
		if ( (keys & 8192) != 0 )
			t |= 2;

		if (  (keys & 0x1000 )   != 0 )
			t |= 16;
		if ( ( keys & 524288 ) != 0 )
			t |= 512;
		if ( ( keys & 8388608 ) != 0 )
			t |= 1024;
		// Only in play, four more raw keys each set two of the bits 1, 2, 4 and 8, giving 5, 6, 9
		// and 10.
		if ( gameState == 6 )
		{
			if ( (keys & 256) != 0 )
				t |= 5;
			if ( (keys & 1024) != 0 )
				t |= 6;
			if ( (keys & 16384) != 0 )
				t |= 9;
			if ( (keys & 65536) != 0 )
				t |= 10;
		}
		return t;
	}




}
