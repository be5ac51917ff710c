package unnamed;

/**
 * Message that makes DeviceInfoReporter send the device report (cid 100).
 */
public final class Setup extends Message {
}
