/*
 * Classifies image pixels with a given Weka classifier using hue, saturation and brightness as
 * features, and builds labeled HSB datasets from image stacks plus ground truth for training. The
 * fillHSB variants turn one image into an unlabeled dataset whose header is featureVec.
 * getSegmentation* and getProbabilities* run the classifier on each instance and hand the
 * per-pixel results to convertToImpPlus, which scales them by 255 into float images. width and
 * height, fixed at construction, set imgSize, which the methods use as the pixel count, so images
 * passed in must have that size.
 */
package segmentation;

import ZalteTra.Parameters;
import ZalteTra.colorcorrector.RGBDouble;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.process.ColorProcessor;
import ij.process.FloatProcessor;

import java.awt.Color;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import weka.classifiers.AbstractClassifier;
import weka.core.Attribute;
import weka.core.Debug;
import weka.core.DenseInstance;
import weka.core.Instances;

public class WekaHandler implements Segmenter {

    //=============================
    private AbstractClassifier classifier;
    /**
     * Shared header for every dataset built here: H, S, B at indices 0..2 and the nominal class at
     * 3; the classifier's distribution entries follow this class value order.
     */
    ArrayList<Attribute> featureVec;
    private final int width, height, imgSize, nSlices, nAttr;
    private ImagePlus probsImg;
    private ImagePlus img;
    private int countBg, countIsl, countExo;

    public WekaHandler(AbstractClassifier classifier, int width, int height) {
        this(classifier, width, height, 1);
    }

    public WekaHandler(AbstractClassifier classifier, int width, int height, int nSlices) {
        this.width = width;
        this.height = height;

        // For example, 640 by 480 gives 307200 instances per slice.
        imgSize = width * height;
        this.nSlices = nSlices;

        Attribute attr1 = new Attribute("H");
        Attribute attr2 = new Attribute("S");
        Attribute attr3 = new Attribute("B");

        //classifier values
        List<String> classes = new ArrayList<String>(3);
        classes.add("ClassI");
        classes.add("ClassB");
        classes.add("ClassE");
        Attribute pixelClass = new Attribute("theClass", classes);
        //transform the input data into an instances-for each pixel
        featureVec = new ArrayList<Attribute>();
        featureVec.add(attr1);
        featureVec.add(attr2);
        featureVec.add(attr3);
        featureVec.add(pixelClass);

        nAttr = 3;

        this.classifier = classifier;

    }

    /**
     * Builds one float plane per entry of channels, taking column channels[ch] of each row times
     * 255; several channels give a stack, one gives a single image. All callers here pass new
     * int[1], the single index 0, so a probability of 0.4 becomes 102 and a class index 2 becomes
     * 510.
     */
    private ImagePlus convertToImpPlus(double[][] distributions, int[] channels, String title) {
        int nChan = channels.length;

        float scale = 255;

        // distributions needs imgSize rows, each with at least max(channels)+1 entries.
        float[][] slices = new float[channels.length][imgSize];

        for (int i = 0; i < imgSize; ++i) {
            double[] pixDists = distributions[i];
            for (int ch = 0; ch < channels.length; ++ch) {
                slices[ch][i] = (float) pixDists[channels[ch]] * scale;
            }
        }

        if (nChan > 1) {
            ImageStack stack = new ImageStack(width, height);
            for (int slice = 0; slice < nChan; ++slice) {
                FloatProcessor ip = new FloatProcessor(width, height, slices[slice]);
                stack.addSlice(ip);
            }
            return new ImagePlus(title, stack);
        }
        FloatProcessor ip = new FloatProcessor(width, height, slices[0]);
        return new ImagePlus(title, ip);
    }

    //converts to HSV
    private Instances fillHSB(ImagePlus img) {

        // Only the current processor is read, and it must be a ColorProcessor.
        Instances testingSet = new Instances("Rel2", featureVec, imgSize);
        testingSet.setClassIndex(featureVec.size() - 1);

        ColorProcessor ip = (ColorProcessor) img.getProcessor();
        byte[] channelR = new byte[imgSize], channelG = new byte[imgSize], channelB = new byte[imgSize];
        // getRGB splits packed pixels into signed bytes; the & 0xFF below restores 0..255 for
        // Color.RGBtoHSB, which divides brightness by 255 and refills the same hsb array each
        // pixel.
        ip.getRGB(channelR, channelG, channelB);
        float[] hsb = new float[3];

        for (int i = 0; i < imgSize; ++i) {
            hsb = Color.RGBtoHSB(channelR[i] & 0xFF, channelG[i] & 0xFF, channelB[i] & 0xFF, hsb);

            // The class stays missing, as DenseInstance starts with all values missing, so the
            // instance goes to the classifier unlabeled.
            DenseInstance instance = new DenseInstance(nAttr + 1); //3 attr + 1 for classVal
            //set each attribute of the instance
            for (int attr = 0; attr < nAttr; attr++) {
                instance.setValue(attr, hsb[attr]);
            }
            testingSet.add(instance);
        }

        return testingSet;
    }

    /**
     * Float variant: stack positions 1, 2 and 3 hold R, G and B, and RGBtoHSBdouble keeps
     * brightness in the stack's own units rather than dividing by 255.
     */
    private Instances fillHSB(ImageStack rgbStack) {

        Instances dataset = new Instances("Rel2", featureVec, imgSize);
        dataset.setClassIndex(featureVec.size() - 1);

        float[] channelR = (float[]) rgbStack.getPixels(1);
        float[] channelG = (float[]) rgbStack.getPixels(2);
        float[] channelB = (float[]) rgbStack.getPixels(3);
    

        for (int i = 0; i < imgSize; ++i) {
            double[] hsb = RGBtoHSBdouble(channelR[i], channelG[i], channelB[i]);

            DenseInstance instance = new DenseInstance(nAttr + 1); //3 attr + 1 for classVal
            //set each attribute of the instance
            for (int attr = 0; attr < nAttr; attr++) {
                instance.setValue(attr, hsb[attr]);
            }
            dataset.add(instance);
        }

        return dataset;
    }

    /**
     * Example r=1, g=0.5, b=0: cmax 1, cmin 0, saturation 1, greenc 0.5, bluec 1, hue (1-0.5)/6 =
     * 0.083; a negative hue gets 1 added so it stays in [0,1).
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

   /**
    * Appends one labeled instance per pixel of every ground-truth slice to set, creating it sized
    * for all gt pixels when null, so repeated calls can gather several images into one dataset.
    * The slice count comes from gt, so imgStack needs at least that many entries, each with R, G,
    * B as channels 0, 1, 2 of imgSize values.
    */
   public Instances fillHSBandGTarray(List<RGBDouble> imgStack, ImagePlus gt, Instances set){
   
       if( set == null){ 
           int size = gt.getWidth()*gt.getHeight() * gt.getNSlices();
           set = new Instances("Rel2", featureVec, size);
       }

            // Also applied to a passed-in set so its last attribute is treated as the class.
            set.setClassIndex(featureVec.size() - 1);

            ImageStack stack = gt.getStack();
            int nSlices = stack.size();
            for (int slice = 0; slice < nSlices; ++slice){
                RGBDouble img =imgStack.get(slice);
            double[] r = img.getChannel(0);
            double[] g = img.getChannel(1);
            double[] b = img.getChannel(2);
    
            // gt slice slice+1 pairs with image slice, because ImageStack positions start at 1.
            byte[] gtPix = (byte[])stack.getProcessor(slice+1).getPixels();
            int level; 
            for (int i = 0; i < imgSize; ++i) {
                double[] hsb = RGBtoHSBdouble(r[i], g[i], b[i]);

                DenseInstance instance = new DenseInstance(nAttr + 1); //3 attr + 1 for the class
                //set each attribute of the instance
                for (int attr = 0; attr < nAttr; attr++) {
                    instance.setValue(attr, hsb[attr]);
                }
                // Every grey level in gt needs an entry in Parameters.gtMap.
                level = gtPix[i] & 0xff;
                Parameters.GT label = Parameters.gtMap.get(level);
                instance.setValue(nAttr, label.toInt());
                set.add(instance);
            }
        }
     return set;   
   }

    /**
     * Same labeling as fillHSBandGTarray, but it starts a fresh dataset and reads each image as a
     * float ImageStack with R, G, B at positions 1, 2, 3.
     */
    public Instances fillHSBandGT(List<ImageStack> imgStack, ImagePlus gt){
   
        int size = gt.getWidth()*gt.getHeight() * gt.getNSlices();
        Instances set = new Instances("Rel2", featureVec, size);
        set.setClassIndex(featureVec.size() - 1);
           
            ImageStack stack = gt.getStack();
            int nSlices = stack.size();
            for (int slice = 0; slice < nSlices; ++slice){
            ImageStack img = imgStack.get(slice);
            float[] r = (float[]) img.getProcessor(1).getPixels();
            float[] g = (float[]) img.getProcessor(2).getPixels();
            float[] b = (float[]) img.getProcessor(3).getPixels();
    
            byte[] gtPix = (byte[])stack.getProcessor(slice+1).getPixels();

            for (int i = 0; i < imgSize; ++i) {
                double[] hsb = RGBtoHSBdouble(r[i], g[i], b[i]);

                DenseInstance instance = new DenseInstance(nAttr + 1); //3 attr + 1 for the class
                //set each attribute of the instance
                for (int attr = 0; attr < nAttr; attr++) {
                    instance.setValue(attr, hsb[attr]);
                }
                int level = gtPix[i] & 0xff;
                Parameters.GT label = Parameters.gtMap.get(level);
                instance.setValue(nAttr, label.toInt());
                set.add(instance);
            }
        }
     return set;   
   }
    




    /**
     * Yields a float image of each pixel's ClassI probability, the first class value, scaled to
     * 0..255.
     */
    public ImagePlus getProbabilities(ImagePlus img) {

        Instances dataset = fillHSB(img);
        double[][] distributions = new double[dataset.size()][];
        try {
            //foreach instance in dataset, get its distribution over Islet, Exocrine or Background
            for (int i = 0; i < dataset.size(); ++i) {
                distributions[i] = classifier.distributionForInstance(dataset.get(i));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertToImpPlus(distributions, new int[1], "prob".concat(img.getTitle()));        
    }

    /**
     * Same as getProbabilities, but features come from a three-plane float stack through
     * fillHSB(ImageStack).
     */
    public ImagePlus getProbabilitiesForFloatStack(ImagePlus image) {

        Instances dataset = fillHSB(image.getImageStack());
        double[][] distributions = new double[dataset.size()][];
        try {
            //foreach instance in dataset, get its distribution over Islet, Exocrine or Background
            for (int i = 0; i < dataset.size(); ++i) {
                distributions[i] = classifier.distributionForInstance(dataset.get(i));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertToImpPlus(distributions, new int[1], "prob".concat(image.getTitle()));
    }

    /**
     * Writes each pixel's predicted class index, 0 to 2, times 255; a pixel whose classification
     * throws keeps the array's default 0, the index of ClassI.
     */
    @Override
    public ImagePlus getSegmentationOfFloatStack(ImagePlus img) {
        Instances dataset = fillHSB(img.getImageStack());
        double[][] classification = new double[imgSize][1];
        for (int i = 0; i < imgSize; ++i) {
            try {
                classification[i][0] = classifier.classifyInstance(dataset.instance(i));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return convertToImpPlus(classification, new int[1], "seg_".concat(img.getTitle()));

    }

    /**
     * Same as getSegmentationOfFloatStack, but it reads an RGB ColorProcessor image through the
     * byte-based fillHSB.
     */
    @Override
    public ImagePlus getSegmentation(ImagePlus img) {
        Instances testingSet = fillHSB(img);
        double[][] classification = new double[imgSize][1];

        for (int i = 0; i < imgSize; ++i) { //go through the pixels and classify
            try {
                classification[i][0] = classifier.classifyInstance(testingSet.instance(i));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return convertToImpPlus(classification, new int[1], "seg_".concat(img.getTitle()));
    }

    /**
     * Demo: loads a serialized classifier with Debug.loadFromFile, opens a test image and computes
     * its probability image as one slice.
     */
    public static void main(String[] args) {
        String classifierFolder = "data";
        String classifierName = "classifier-HSV-RF";

        String dataFolder = "data/img";
        String testImg = "test_image.jpg";

        String classifierFile = Paths.get(classifierFolder, classifierName).toString();

        AbstractClassifier classifier = (AbstractClassifier) Debug.loadFromFile(classifierFile);

        //get the test image
        String imgPath = Paths.get(dataFolder, testImg).toString();
        ImagePlus image = IJ.openImage(imgPath);
        WekaHandler classInst = new WekaHandler(classifier, image.getWidth(), image.getHeight(), 1);
        classInst.getProbabilities(image);
    }

}
