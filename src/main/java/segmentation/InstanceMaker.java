/*
 * Turns a list of three-plane float RGB images into a Weka dataset of per-pixel hue, saturation
 * and brightness, optionally labeled from a ground-truth stack, on a SwingWorker background
 * thread. The constructor fixes the attribute header and an empty dataset. doInBackground converts
 * every pixel of every image and appends it to that shared dataset, and done and getInstances read
 * the result back through get(). execute() has to be started before getInstances, because get()
 * waits for the background work to finish.
 */
package segmentation;

import ZalteTra.Parameters;

import ij.ImagePlus;
import ij.ImageStack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import weka.core.Attribute;
import weka.core.DenseInstance;
import weka.core.Instances;

public class InstanceMaker extends SwingWorker<Instances, Void> {

    /**
     * Attribute order is H, S, B, then the class, and doInBackground writes hsb[0..2] into indices
     * 0..2 and the label into index nAttr, so the two must stay aligned.
     */
    private ArrayList<Attribute> featureVec;
    private List<ImagePlus> images;
    /**
     * Optional 8-bit stack with one slice per entry of images; null yields unlabeled instances.
     */
    private ImagePlus gt = null;

    private final int nAttr = 3;

    private Instances set = null;

    public InstanceMaker(List<ImagePlus> images, ImagePlus gt) {
        this.images = images;
        this.gt = gt;
        // without ground truth the initial capacity is left to grow on demand
        int size = (gt != null) ? gt.getWidth()*gt.getHeight() * gt.getNSlices() : 0;

        Attribute attr1 = new Attribute("H");
        Attribute attr2 = new Attribute("S");
        Attribute attr3 = new Attribute("B");

        //classifier values
        List<String> classes = new ArrayList<String>(3);
        classes.add("ClassI");
        classes.add("ClassB");
        classes.add("ClassE");
        // The ints from Parameters.GT.toInt are stored as indices into this value list, so ClassI,
        // ClassB and ClassE are 0, 1 and 2.
        Attribute pixelClass = new Attribute("pixClass", classes);
        //transform the input data into an instances
        featureVec = new ArrayList<>();
        featureVec.add(attr1);
        featureVec.add(attr2);
        featureVec.add(attr3);
        featureVec.add(pixelClass);

        //**********--------creating Instances---------**********
        set = new Instances("Rel2", featureVec, size);
        // the last attribute is the class label
        set.setClassIndex(featureVec.size() - 1);
    }

    public InstanceMaker(List<ImagePlus> images) {
        this(images, null);
    }

    /**
     * Same formula as java.awt.Color.RGBtoHSB but on doubles and without dividing by 255, so
     * brightness stays in the input's units. Example r=1, g=0, b=0.5: cmax 1, cmin 0, saturation
     * 1, greenc 1, bluec 0.5, hue (0.5-1)/6 = -0.083, wrapped to 0.917.
     */
    private double[] RGBtoHSBdouble(double r, double g, double b) {
        double hue, saturation, brightness;
        double cmax = (r > g) ? r : g;
        if (b > cmax) {
            cmax = b;
        }
        double cmin = (r < g) ? r : g;
        if (b < cmin) {
            cmin = b;
        }

        brightness = cmax;
        if (cmax != 0) {
            saturation = (cmax - cmin) / cmax;
        } else {
            saturation = 0;
        }
        if (saturation == 0) {
            hue = 0;
        } else {
            double redc = (cmax - r) / (cmax - cmin);
            double greenc = (cmax - g) / (cmax - cmin);
            double bluec = (cmax - b) / (cmax - cmin);
            if (r == cmax) {
                hue = bluec - greenc;
            } else if (g == cmax) {
                hue = 2.0 + redc - bluec;
            } else {
                hue = 4.0 + greenc - redc;
            }
            hue = hue / 6.0;
            if (hue < 0) {
                hue = hue + 1.0;
            }
        }

        return new double[]{hue, saturation, brightness};
    }

    //==============SwingWorker override==========================
    @Override
    protected Instances doInBackground() throws Exception {
        // Instances come out image by image and in pixel index order within each, so instance k
        // belongs to image k / imgSize, pixel k % imgSize. Each image needs float planes R, G, B
        // at stack positions 1 to 3 and the first image's size.
        ImageStack gtStack = null;
        byte[] gtPix = null;
        if(gt != null)
            gtStack = gt.getStack();

        int nSlices = images.size();
        ImageStack imgSlice = images.get(0).getImageStack();
        int imgSize = imgSlice.getWidth() * imgSlice.getHeight();

        for(int slice = 0; slice < nSlices; ++slice) {
            ImageStack img = images.get(slice).getImageStack();
            float[] r = (float[]) img.getProcessor(1).getPixels();
            float[] g = (float[]) img.getProcessor(2).getPixels();
            float[] b = (float[]) img.getProcessor(3).getPixels();
            if(gt != null)
                gtPix = (byte[])gtStack.getProcessor(slice+1).getPixels();

            for (int i = 0; i < imgSize; ++i) {
                double[] hsb = RGBtoHSBdouble(r[i], g[i], b[i]);
                // A new DenseInstance starts with all values missing, so without ground truth the
                // class stays missing.
                DenseInstance instance = new DenseInstance(nAttr + 1); //3 attr + 1 for the class
                //set each attribute of the instance
                for (int attr = 0; attr < nAttr; attr++) {
                    instance.setValue(attr, hsb[attr]);
                }
                if(gt != null) {
                    // Masking gives the unsigned 0..255 grey level, and every level present must
                    // have an entry in Parameters.gtMap.
                    int level = gtPix[i] & 0xff;
                    Parameters.GT label = Parameters.gtMap.get(level);
                    instance.setValue(nAttr, label.toInt());
                }
                set.add(instance);
            }
        }


        return set;
    }

    @Override
    protected void done(){
        try {
            // get() blocks until doInBackground finishes; on failure the trace is printed and set
            // is null, so that no part of the dataset passes for all of it.
            set = get();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            set = null;
        }
    }

    /**
     * Calls done() itself so the result is fetched even before the event thread runs done; it
     * blocks until the background work ends.
     */
    public Instances getInstances(){
        done();
        return set;
    }



}
