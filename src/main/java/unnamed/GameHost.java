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


	public void update(long now) {
	   game.update( now );
	}

	public void handleEvent(Graphics g) {
		 game.handleEvent( g );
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

	public void onEventB(int mask, long time) {
		 game.onEventB( mask, time );
	}

	public void onEventA(int mask, long time) {
		 game.onEventA( mask, time );
	}

	public void onEventAA(int x, int y, long time) {
		 game.onEventAA( x, y, time );
	}

	public void onEventBB(int x, int y, long time) {
		 game.onEventBB( x, y, time );
	}

	public void onEventC(int x, int y, long time) {
		 game.onEventC( x, y, time );
	}
}
