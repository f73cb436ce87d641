/*
 * Forwards every lifecycle, drawing and input call unchanged to a single GameCore, which the
 * canvas constructor creates from the display. The no-argument constructor creates none, so game
 * stays null there unless it is assigned from outside.
 */
package unnamed;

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

	public void renderFrame(Graphics g) {
		 game.renderFrame( g );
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

	public void onKeyPressed(int mask, long time) {
		 game.onKeyPressed( mask, time );
	}

	public void onKeyReleased(int mask, long time) {
		 game.onKeyReleased( mask, time );
	}

	public void onPointerPressed(int x, int y, long time) {
		 game.onPointerPressed( x, y, time );
	}

	public void onPointerReleased(int x, int y, long time) {
		 game.onPointerReleased( x, y, time );
	}

	public void onPointerDragged(int x, int y, long time) {
		 game.onPointerDragged( x, y, time );
	}
}
