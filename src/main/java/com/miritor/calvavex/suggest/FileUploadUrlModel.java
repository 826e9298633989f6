/*
 * Holds the signed form fields for a file upload; ImageApi sends them as the matching multipart
 * parts.
 */
package com.miritor.calvavex.suggest;

public class FileUploadUrlModel {
        /**
         * Sent as the "key" part of the upload form.
         */
        private String key;
        private String xAmzCredential;
        private String xAmzAlgorithm;
        private String xAmzDate;
        private String policy;
        private String xAmzSignature;
        /**
         * Sent as the "success_action_status" part of the upload form.
         */
        private String successActionStatus;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        /**
         * The x-amz accessors are package-private, so only classes in this package can read or set
         * those fields.
         */
        String getxAmzCredential() {
            return xAmzCredential;
        }

        void setxAmzCredential(String xAmzCredential) {
            this.xAmzCredential = xAmzCredential;
        }

        String getxAmzAlgorithm() {
            return xAmzAlgorithm;
        }

        void setxAmzAlgorithm(String xAmzAlgorithm) {
            this.xAmzAlgorithm = xAmzAlgorithm;
        }

        String getxAmzDate() {
            return xAmzDate;
        }

        void setxAmzDate(String xAmzDate) {
            this.xAmzDate = xAmzDate;
        }

        public String getPolicy() {
            return policy;
        }

        public void setPolicy(String policy) {
            this.policy = policy;
        }

        String getxAmzSignature() {
            return xAmzSignature;
        }

        void setxAmzSignature(String xAmzSignature) {
            this.xAmzSignature = xAmzSignature;
        }

        public String getSuccessActionStatus() {
            return successActionStatus;
        }

        /**
         * The setter is package-private, while the getter is public.
         */
        void setSuccessActionStatus(String successActionStatus) {
            this.successActionStatus = successActionStatus;
        }

}
