// Stand-in for the Actions Bluetooth SDK's Update: the files to send, each for a bank.
package com.actions.ibluz.ota.updater;

import java.util.ArrayList;
import java.util.List;

public class Update {

    final List<Integer> banks;
    final List<String> paths;
    final OnUpdateListener listener;
    final UpdatePartConfig config;

    private Update(Builder builder) {
        banks = builder.banks;
        paths = builder.paths;
        listener = builder.listener;
        config = builder.config;
    }

    public static class Builder {

        private final List<Integer> banks = new ArrayList<>();
        private final List<String> paths = new ArrayList<>();
        private OnUpdateListener listener;
        private UpdatePartConfig config;

        public Builder addFile(byte bank, String path) {
            banks.add(bank & 0xFF);
            paths.add(path);
            return this;
        }

        public Builder listener(OnUpdateListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder partConfig(UpdatePartConfig config) {
            this.config = config;
            return this;
        }

        public Update build() {
            return new Update(this);
        }
    }
}
