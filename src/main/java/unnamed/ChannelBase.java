package unnamed;

/** A channel that keeps its latest state. */
public class ChannelBase implements Channel {
}
