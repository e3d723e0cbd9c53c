/*
 * Describes one background image of a named set and derives a resource name from its external
 * path, built lazily and cached in resourceName. isPattern reuses that name to flag backgrounds
 * whose file name ends in _bg.
 */
package com.syranix.quotes.shared.model;

public class Background {
    private String setName;
    private String externalPath;
    private String resourceName;

    public String getSetName() {
        return setName;
    }

    public void setSetName(String setName) {
        this.setName = setName;
    }

    public String getExternalPath() {
        return externalPath;
    }

    public void setExternalPath(String externalPath) {
        this.externalPath = externalPath;
    }

    public String getResourceName() {
        if (resourceName == null && externalPath != null) {
            buildResourceName();
        }
        return resourceName;
    }

    private void buildResourceName() {
        try {
            if (externalPath != null) {
                int slashIndex = externalPath.lastIndexOf('/');
                String filename = externalPath.substring(slashIndex + 1);
                int dotIndex = filename.lastIndexOf('.');
                String filenameWithoutExtension;
                if (dotIndex == -1) {
                    filenameWithoutExtension = filename;
                } else {
                    filenameWithoutExtension = filename.substring(0, dotIndex);
                }
                resourceName = "back_" + setName + "_" + filenameWithoutExtension;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the name if needed, so it works before getResourceName is ever called. It returns
     * false when there is no external path.
     */
    public boolean isPattern() {
        if(resourceName == null && externalPath != null){
            buildResourceName();
        }
        return resourceName != null && resourceName.endsWith("_bg");
    }

}
