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

	public void renderFrame(Graphics formatVersion) {
		 game.renderFrame( formatVersion );
	}

	public void onPause() {
		 game.onPause();
	}


	public void resume() {
		 game.resume();
	}

	public void destroy() {
		 game.destroy();
	}

	public void onKeyPressed(int formatVersion, long pixel) {
		 game.onKeyPressed( formatVersion, pixel );
	}

	public void onKeyReleased(int region, long compressionQuality) {
		 game.onKeyReleased( region, compressionQuality );
	}

	public void onPointerPressed(int preciseQuality, int legacyQuality, long orgIndex) {
		 game.onPointerPressed( preciseQuality, legacyQuality, orgIndex );
	}

	public void onPointerReleased(int clientWidth, int orgIndex, long clientHeight) {
		 game.onPointerReleased( clientWidth, orgIndex, clientHeight );
	}

	public void onPointerDragged(int clientWidth, int clientHeight, long lCrcTable) {
		 game.onPointerDragged( clientWidth, clientHeight, lCrcTable );
	}
}
