package rooms

/** The kinds of change in the call's room that RoomManager reports. */
sealed class RoomEvent {
    object Connected : RoomEvent()

    object Disconnected : RoomEvent()

    object Reconnecting : RoomEvent()

    object Reconnected : RoomEvent()
}
