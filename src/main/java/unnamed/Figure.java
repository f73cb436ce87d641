package unnamed;

/** Type of AppState's match figure tables; nothing reads a member of it. */
final class Figure {
}
