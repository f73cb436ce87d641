package unnamed;

/**
 * Thin wrapper that passes every lifecycle and input call straight to one GameCore. The
 * no-argument constructor leaves game null, so any call made after it throws.
 */
public class GameHost implements GameState {

	public GameCore game;


	public GameHost( MainCanvas display )
	{
		game = new GameCore( display );


	}

	public GameHost() {

	}

	public void init()
	{
		game.init();
	}


	public void update(long formatVersion) {
	   game.update( formatVersion );
	}

	public void handleEvent(Graphics formatVersion) {
		 game.handleEvent( formatVersion );
	}

	public void reset() {
		 game.reset();
	}


	public void resume() {
		 game.resume();
	}

	public void destroy() {
		 game.destroy();
	}

	public void onEventB(int formatVersion, long pixel) {
		 game.onEventB( formatVersion, pixel );
	}

	public void onEventA(int region, long compressionQuality) {
		 game.onEventA( region, compressionQuality );
	}

	public void onEventAA(int preciseQuality, int legacyQuality, long orgIndex) {
		 game.onEventAA( preciseQuality, legacyQuality, orgIndex );
	}

	public void onEventBB(int clientWidth, int orgIndex, long clientHeight) {
		 game.onEventBB( clientWidth, orgIndex, clientHeight );
	}

	public void onEventC(int clientWidth, int clientHeight, long lCrcTable) {
		 game.onEventC( clientWidth, clientHeight, lCrcTable );
	}
}
