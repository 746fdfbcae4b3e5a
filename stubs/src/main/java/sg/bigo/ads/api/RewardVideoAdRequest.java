// Stand-in for a Bigo rewarded video ad request (sg.bigo.ads.api.RewardVideoAdRequest) and its Builder: the slot id.
package sg.bigo.ads.api;

public class RewardVideoAdRequest {
    final String slotId;

    private RewardVideoAdRequest(String slotId) {
        this.slotId = slotId;
    }

    public static class Builder {
        private String slotId;

        public Builder withSlotId(String slotId) {
            this.slotId = slotId;
            return this;
        }

        public RewardVideoAdRequest build() {
            return new RewardVideoAdRequest(slotId);
        }
    }
}
