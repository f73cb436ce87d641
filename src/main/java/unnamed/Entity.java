package unnamed;

/** Type of AppState's entity table; nothing reads a member of it. */
final class Entity {
}
