package unnamed;

/**
 * STAND-IN for the publisher's More games session (outside code that is not available): no
 * network, no links. The session counts as active when the jar ships the "/moregames" list, so
 * that the menu offers the item only when there is something to show.
 */
public class MoreGamesSession {

	private int page;

	public boolean isActive()
	{
		return MoreGamesSession.class.getResourceAsStream( "/moregames" ) != null;
	}

	/**
	 * The page the game shows (5 the More games screen, 2 the main menu); the real service would
	 * be told, the stand-in only keeps it.
	 */
	public void navigate( int page )
	{
		this.page = page;
	}
}
