package uts.sdk.modules.xcLivePlayer;

public final class R {
    private R() {}
}
