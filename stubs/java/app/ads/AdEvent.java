// Stand-in for the ad/attribution SDK's event kinds (only those the app reports).
package app.ads;

public enum AdEvent {
    OpenApp,
    Register,
    Pay
}
