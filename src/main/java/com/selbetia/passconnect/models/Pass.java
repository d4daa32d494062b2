/*
 * Models a pass read from its pass.json and manages the pass's folder on disk. importPass unzips a
 * stream into a timestamped cache folder, builds a Pass from the JSON and renames the folder to
 * the pass's cache path. install then moves that folder into app storage, while find and
 * fromDirectory rebuild passes that are already installed. The installed flag decides which of the
 * two folders image lookup and signature checking read. Per-pass settings live in preferences
 * under keys built from the type identifier and serial number, and register, unregister and
 * requestUpdate hand web service requests to WebServiceThread.
 */
package com.selbetia.passconnect.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.selbetia.passconnect.utils.DisplayHelper;
import com.selbetia.passconnect.utils.FileHelper;
import com.selbetia.passconnect.utils.PrefHelper;
import com.selbetia.passconnect.webservices.WebServiceRequest;
import com.selbetia.passconnect.webservices.WebServiceThread;
import com.selbetia.toolkit.utils.iM3Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x500.style.IETFUtils;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cert.jcajce.JcaX509CertificateConverter;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.SignerInformationStore;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.util.Store;

/**
 * Only the private constructor creates instances, through importPass and fromDirectory, so every
 * Pass starts from parsed JSON.
 */
public class Pass
{
    // Required keys
    private String description;
    /**
     * Stays 0 when the key is missing or not numeric, because optInt falls back to 0.
     */
    private int formatVersion;
    private String organizationName;
    private String passTypeIdentifier;
    /**
     * Type identifier and serial number together name the pass folder and its preference keys;
     * optString leaves them as empty strings, not null, when absent.
     */
    private String serialNumber;
    private String teamIdentifier;

    // Associated App Keys
    private JSONObject userInfo;

    // Relevance Keys
    private final List<PassBeacon> beacons = new ArrayList<>();
    private final List<PassLocation> locations = new ArrayList<>();
    /**
     * Null unless pass.json has a non-empty relevantDate; hasRelevanceInfo treats null as no date.
     */
    private Date relevantDate = null;

    // Style Keys
    private PassStyle style;

    // Visual Appearance Keys
    private PassBarcode barcode = null;
    /**
     * Colors are int values in the android.graphics.Color form; parse supplies white as the
     * fallback for the background and black for foreground and labels.
     */
    private int backgroundColor;
    private int foregroundColor;
    private int labelColor;
    private String logoText;

    // Web Service Keys
    private String authenticationToken;
    private String webServiceURL;

    /**
     * True only after install succeeds or when the pass was read back by fromDirectory; while
     * false, images and the signature are read from the cache folder instead of the installed one.
     */
    private boolean installed = false;

    /**
     * The caller sets installed afterwards where needed; this only copies JSON values into fields.
     */
    private Pass(JSONObject passJson)
    {
        parse(passJson);
    }

    /**
     * Reads keys leniently with the opt accessors, so a missing key yields an empty string, 0 or
     * null rather than an exception; only malformed beacon or location entries are caught, logged
     * and skipped.
     */
    private void parse(JSONObject pass)
    {
        // Required keys
        setDescription(pass.optString("description"));
        setFormatVersion(pass.optInt("formatVersion"));
        setOrganizationName(pass.optString("organizationName"));
        setPassTypeIdentifier(pass.optString("passTypeIdentifier"));
        setSerialNumber(pass.optString("serialNumber"));
        setTeamIdentifier(pass.optString("teamIdentifier"));

        //Associated App Keys
        setUserInfo(pass.optJSONObject("userInfo"));

        // Relevance Keys
        JSONArray beacons = pass.optJSONArray("beacons");
        if (beacons != null)
        {
            for (int i = 0; i < beacons.length(); i++)
            {
                try
                {
                    // An entry that is not a JSON object throws here and is skipped, so the list
                    // can end up shorter than the array.
                    this.beacons.add(new PassBeacon(beacons.getJSONObject(i)));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        JSONArray locations = pass.optJSONArray("locations");
        if (locations != null)
        {
            for (int i = 0; i < locations.length(); i++)
            {
                try
                {
                    this.locations.add(new PassLocation(locations.getJSONObject(i)));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        String relevantDate = pass.optString("relevantDate");
        // optString returns an empty string for a missing key, so date parsing is skipped when
        // there is no date.
        if (!relevantDate.equals(""))
        {
            this.relevantDate = DisplayHelper.parseDate(relevantDate);
        }

        // Style Keys
        if (pass.has("boardingPass"))
        {
            // Only the first style key found in this order sets the style; with none of the five
            // present style stays null, and getFieldValues can't then be used.
            setStyle(new BoardingPassPassStyle(pass.optJSONObject("boardingPass")));
        }
        else if (pass.has("coupon"))
        {
            setStyle(new CouponPassStyle(pass.optJSONObject("coupon")));
        }
        else if (pass.has("eventTicket"))
        {
            setStyle(new EventTicketPassStyle(pass.optJSONObject("eventTicket")));
        }
        else if (pass.has("generic"))
        {
            setStyle(new GenericPassStyle(pass.optJSONObject("generic")));
        }
        else if (pass.has("storeCard"))
        {
            setStyle(new StoreCardPassStyle(pass.optJSONObject("storeCard")));
        }

        // Visual Appearance Keys
        JSONObject barcode = pass.optJSONObject("barcode");
        // barcode stays null when the key is missing or not an object.
        if (barcode != null)
        {
            setBarcode(new PassBarcode(barcode));
        }

        // The second argument is the fallback color: white for the background, black for
        // foreground and labels.
        setBackgroundColor(DisplayHelper.parseColor(pass.optString("backgroundColor"), Color.WHITE));
        setForegroundColor(DisplayHelper.parseColor(pass.optString("foregroundColor"), Color.BLACK));
        setLabelColor(DisplayHelper.parseColor(pass.optString("labelColor"), Color.BLACK));
        setLogoText(pass.optString("logoText"));

        // Web Service Keys
        setAuthenticationToken(pass.optString("authenticationToken"));
        setWebServiceURL(pass.optString("webServiceURL"));
    }

    /**
     * At most one of these style checks is true, since parse assigns a single style; all of them
     * return false when style is null.
     */
    public boolean isBoardingPass()
    {
        return (style instanceof BoardingPassPassStyle);
    }

    public boolean isCoupon()
    {
        return (style instanceof CouponPassStyle);
    }

    public boolean isEventTicket()
    {
        return (style instanceof EventTicketPassStyle);
    }

    public boolean isGeneric()
    {
        return (style instanceof GenericPassStyle);
    }

    public boolean isStoreCard()
    {
        return (style instanceof StoreCardPassStyle);
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setFormatVersion(int formatVersion)
    {
        this.formatVersion = formatVersion;
    }

    public String getOrganizationName()
    {
        return organizationName;
    }

    public void setOrganizationName(String organizationName)
    {
        this.organizationName = organizationName;
    }

    public String getPassTypeIdentifier()
    {
        return passTypeIdentifier;
    }

    public void setPassTypeIdentifier(String passTypeIdentifier)
    {
        this.passTypeIdentifier = passTypeIdentifier;
    }

    public String getSerialNumber()
    {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber)
    {
        this.serialNumber = serialNumber;
    }

    public String getTeamIdentifier()
    {
        return teamIdentifier;
    }

    public void setTeamIdentifier(String teamIdentifier)
    {
        this.teamIdentifier = teamIdentifier;
    }

    public JSONObject getUserInfo()
    {
        return userInfo;
    }

    public void setUserInfo(JSONObject userInfo)
    {
        this.userInfo = userInfo;
    }

    /**
     * Returns a read-only view; the list is filled only by parse.
     */
    public List<PassBeacon> getBeacons()
    {
        return Collections.unmodifiableList(beacons);
    }

    public List<PassLocation> getLocations()
    {
        return Collections.unmodifiableList(locations);
    }

    public boolean hasRelevanceInfo()
    {
        // True when any relevance source is present: a parsed date, at least one beacon or at
        // least one location.
        return relevantDate != null || !beacons.isEmpty() || !locations.isEmpty();
    }

    public Date getRelevantDate()
    {
        return relevantDate;
    }

    public PassStyle getStyle()
    {
        return style;
    }

    public void setStyle(PassStyle style)
    {
        this.style = style;
    }

    public PassBarcode getBarcode()
    {
        return barcode;
    }

    public void setBarcode(PassBarcode barcode)
    {
        this.barcode = barcode;
    }

    public int getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public int getForegroundColor()
    {
        return foregroundColor;
    }

    public void setForegroundColor(int foregroundColor)
    {
        this.foregroundColor = foregroundColor;
    }

    public int getLabelColor()
    {
        return labelColor;
    }

    public void setLabelColor(int labelColor)
    {
        this.labelColor = labelColor;
    }

    public String getLogoText()
    {
        return logoText;
    }

    public void setLogoText(String logoText)
    {
        this.logoText = logoText;
    }

    public String getAuthenticationToken()
    {
        return authenticationToken;
    }

    public void setAuthenticationToken(String authenticationToken)
    {
        this.authenticationToken = authenticationToken;
    }

    public String getWebServiceURL()
    {
        return webServiceURL;
    }

    public void setWebServiceURL(String webServiceURL)
    {
        this.webServiceURL = webServiceURL;
    }

    public boolean hasBackground(Context context)
    {
        return hasImage(context, "background");
    }

    public boolean hasThumbnail(Context context)
    {
        return hasImage(context, "thumbnail");
    }

    protected boolean hasImage(Context context, String name)
    {
        File passDir = getInstalledFile(context);

        if (!installed)
        {
            passDir = getCachedFile(context);
        }

        File asset = new File(passDir.getAbsolutePath() + File.separator + name + ".png");
        File retinaAsset = new File(passDir.getAbsolutePath() + File.separator + name + "@2x.png");

        return asset.exists() || retinaAsset.exists();
    }

    public Bitmap getFooter(Context context)
    {
    	return loadImage(context, "footer");
    }

    public Bitmap getLogo(Context context)
    {
    	return loadImage(context, "logo");
    }

    public Bitmap getStrip(Context context)
    {
    	return loadImage(context, "strip");
    }

    public Bitmap getThumbnail(Context context)
    {
    	return loadImage(context, "thumbnail");
    }

    /**
     * Returns null when neither PNG exists; otherwise picks one file, sets the decoding density to
     * match it and loads it synchronously through the shared image loader.
     */
    protected Bitmap loadImage(Context context, String name)
    {
        Bitmap result = null;
        File passDir = getInstalledFile(context);

        if (!installed)
        {
            passDir = getCachedFile(context);
        }

        File asset = new File(passDir.getAbsolutePath() + File.separator
                + name + ".png");
        File retinaAsset = new File(passDir.getAbsolutePath() + File.separator
                + name + "@2x.png");

        //We have nothing at all to work with
        if (!asset.exists() && !retinaAsset.exists())
        {
            return result;
        }

        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;

        // The @2x file is used when the screen is denser than the default 160 dpi and it exists,
        // or when it is the only file; its density is set to xhigh so it is scaled from 320 dpi.
        // Example: a 160 dpi screen with both files takes the plain PNG, and a 480 dpi screen with
        // only the plain PNG takes the else branch too.
        if ((metric.densityDpi > DisplayMetrics.DENSITY_DEFAULT && retinaAsset
                .exists()) || !asset.exists())
        {
            options.inDensity = DisplayMetrics.DENSITY_XHIGH;
        }
        else
        {
            options.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            // From here retinaAsset names whichever file is decoded, plain or @2x.
            retinaAsset = asset;
        }

        // The bitmap is cached in memory only; install removes an entry keyed by the installed
        // folder's URI from this same memory cache.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .decodingOptions(options)
                .build();

        ImageLoader imageLoader = ImageLoader.getInstance();
        // The file URI is percent-decoded before being handed to the loader.
        String imageUri = Uri.decode(Uri.fromFile(retinaAsset).toString());
        result = imageLoader.loadImageSync(imageUri, displayImageOptions);

        return result;
    }

    public boolean isInstalled()
    {
        return installed;
    }

    /**
     * Builds the installed folder path without creating it. Example: type "pass.a/b" and serial
     * "7" give "pass.a/b-7", then "pass.a-b-7", so the result is filesDir/passes/pass.a-b-7.pass.
     */
    public File getInstalledFile(Context context)
    {
        File result = null;
        File passesDir = getInstalledDirectory(context);
        String fileName = getPassTypeIdentifier() + "-" + getSerialNumber();

        //Ensure no filesystem path characters are included
        fileName = fileName.replaceAll("[\\\\/]", "-");
        result = new File(passesDir.getAbsolutePath() + File.separator 
        		+ fileName + ".pass");

        return result;
    }

    /**
     * Uses the same naming as getInstalledFile under the cache passes folder, so install can move
     * one onto the other with a plain rename.
     */
    public File getCachedFile(Context context)
    {
        File result = null;
        File passesDir = getCacheDirectory(context);
        String fileName = getPassTypeIdentifier() + "-" + getSerialNumber();

        //Ensure no filesystem path characters are included
        fileName = fileName.replaceAll("[\\\\/]", "-");
        result = new File(passesDir.getAbsolutePath() + File.separator 
        		+ fileName + ".pass");

        return result;
    }

    /**
     * Always reads the installed folder, even for a cached pass; File.lastModified returns 0 for a
     * missing file, which becomes the epoch date.
     */
    public Date getLastModified(Context context)
    {
    	File file = getInstalledFile(context);
    	return new Date(file.lastModified());
    }

    /**
     * The passes folder under the app's internal files directory; it is not created here.
     */
    public static File getInstalledDirectory(Context context)
    {
        File result = null;
        String passesPath = context.getFilesDir().getAbsolutePath()
                + File.separator + "passes";

        result = new File(passesPath);

        return result;
    }

    /**
     * The passes folder under the app's cache directory; importPass unpacks into it, and cached
     * passes stay there until installed.
     */
    public static File getCacheDirectory(Context context)
    {
        File result = null;
        String passesPath = context.getCacheDir().getAbsolutePath()
                + File.separator + "passes";

        result = new File(passesPath);

        return result;
    }

    /**
     * Returns null when the file can't be opened or the import produces no pass.
     */
    public static Pass loadFromFile(Context context, File file)
    {
        Pass result = null;

        try
        {
            InputStream passStream = new FileInputStream(file);
            result = importPass(context, passStream);
            passStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null when unzipping fails or pass.json is missing or unreadable; on success the
     * unpacked folder sits at the pass's cache path and installed is still false.
     */
    public static Pass importPass(Context context, InputStream stream)
    {
        Pass result = null;

        File cacheDir = getCacheDirectory(context);
        // Milliseconds since the epoch name the scratch folder, so imports at different times
        // unpack into separate folders.
        String timestampPath = cacheDir.getAbsolutePath() + File.separator
                + new Date().getTime();

        File tempDir = new File(timestampPath);

        if (FileHelper.unzip(stream, tempDir))
        {
            File passFile = new File(tempDir.getAbsolutePath() + File.separator
                    + "pass.json");

            JSONObject passJson = FileHelper.readJson(passFile);
            if (passJson != null)
            {
                result = new Pass(passJson);

                File passDir = result.getCachedFile(context);
                // An older cached copy with the same type identifier and serial is removed first
                // so the rename has a free target.
                if (passDir.exists())
                {
                    FileHelper.deleteRecursively(passDir);
                }

                // Move the extracted pass to its cache location
                tempDir.renameTo(passDir);
            }
        }

        return result;
    }

    //Returns whether the install was successful
    public boolean install(Context context)
    {
        // Moves the cached folder into the installed location by rename; returns false when there
        // is no cached copy or the rename fails.
        boolean result = false;

        File cachedPass = getCachedFile(context);
        File installedPass = getInstalledFile(context);

        // mkdirs makes sure the installed passes folder exists for the rename; because it also
        // creates the target folder itself, the branch below deletes that folder before moving.
        installedPass.mkdirs();

        if (cachedPass.exists())
        {
            if (installedPass.exists())
            {
                FileHelper.deleteRecursively(installedPass);
            }

            // installed follows the rename result, so after a failed move the pass still reads
            // from the cache folder.
            installed = cachedPass.renameTo(installedPass);
            // Drops any bitmap cached in memory under the installed folder's URI so later loads
            // read the new files.
            MemoryCacheUtils.removeFromCache(Uri.fromFile(installedPass).toString(), ImageLoader.getInstance().getMemoryCache());
            result = installed;
        }

        return result;
    }

    /**
     * Updates the last modified time of the pass.
     */
    public void touch(Context context)
    {
    	File file = getInstalledFile(context);
    	file.setLastModified(new Date().getTime());
    }

    /**
     * Settings are cleared and the server is told only after the installed folder is gone; if
     * deletion fails, neither happens and false is returned.
     */
    public boolean delete(Context context)
    {
        boolean result = false;
        File file = getInstalledFile(context);

        if (FileHelper.deleteRecursively(file))
        {
            iM3Logger.info("Pass removed successfully, unregistering with server...");

            clearPreferences();
            unregister();
            result = true;
        }
        else
        {
            iM3Logger.info("Pass removal failed, skipping server unregistration");
        }

        return result;
    }

    /**
     * Rebuilds a pass from a folder's pass.json and marks it installed; returns null when the JSON
     * can't be read. The folder name is not checked against the JSON.
     */
    public static Pass fromDirectory(File directory)
    {
        Pass result = null;

        JSONObject passJson = FileHelper.readJson(new File(directory.getAbsolutePath() + File.separator + "pass.json"));
        if (passJson != null)
        {
            result = new Pass(passJson);
            result.installed = true;
        }
        else
        {
            result = null;
        }

        return result;
    }

    /**
     * An empty serial is contained in every path, so this is true for any installed entry whose
     * path contains the type identifier.
     */
    public static boolean existsMatching(Context context, String passTypeIdentifier)
    {
        return exists(context, passTypeIdentifier, "");
    }

    /**
     * Matches by substring on each entry's full path, not by exact name; null arguments or an
     * unreadable passes folder give false. Example: type "pass.a/b" and serial "7" become
     * "pass.a-b" and "7", and an entry .../passes/pass.a-b-7.pass matches.
     */
    public static boolean exists(Context context, String passTypeIdentifier, String serialNumber)
    {
        boolean result = false;

        if (passTypeIdentifier == null || serialNumber == null)
        {
            return result;
        }

        // Prevent any path characters
        passTypeIdentifier = passTypeIdentifier.replaceAll("[\\\\/]", "-");
        serialNumber = serialNumber.replaceAll("[\\\\/]", "-");

        File[] passes = getInstalledDirectory(context).listFiles();
        if (passes != null)
        {
            for (File currentFile : passes)
            {
                if (currentFile.toString().contains(serialNumber) && currentFile.toString().contains(passTypeIdentifier))
                {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    public static Pass findMatching(Context context, String passTypeIdentifier)
    {
        return find(context, passTypeIdentifier, "");
    }

    /**
     * Same search as exists, but the first match in listFiles order, which is unsorted, is read
     * through fromDirectory; null for null input, no match or unreadable JSON.
     */
    public static Pass find(Context context, String passTypeIdentifier, String serialNumber)
    {
        Pass result = null;

        if (passTypeIdentifier == null || serialNumber == null)
        {
            return result;
        }

        // Prevent any path characters
        passTypeIdentifier = passTypeIdentifier.replaceAll("[\\\\/]", "-");
        serialNumber = serialNumber.replaceAll("[\\\\/]", "-");

        File[] passes = getInstalledDirectory(context).listFiles();
        if (passes != null)
        {
            for (File currentFile : passes)
            {
                if (currentFile.toString().contains(serialNumber) && currentFile.toString().contains(passTypeIdentifier))
                {
                	result = fromDirectory(currentFile);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Reads the detached signature and manifest.json from the installed or cached folder, checks
     * that a signer certificate names this pass's type and team, was issued by the bundled
     * intermediate certificate and signed the manifest, then compares every manifest entry's
     * SHA-1. Any failure gives false.
     */
    public boolean verifySignature(Context context)
    {
        boolean result = false;
        File manifestFile;
        File signatureFile;
        byte[] manifest = null;
        byte[] signature = null;

        File passFile = getInstalledFile(context);
        if (!installed)
        {
            passFile = getCachedFile(context);
        }

        try
        {
            // Get the signature
            signatureFile = new File(passFile.getAbsolutePath() + File.separator + "signature");
            // The buffer is sized from the file length; if fewer bytes can be read, readFully
            // throws EOFException, an IOException, and the method returns false.
            signature = new byte[(int) signatureFile.length()];
            FileInputStream signatureIn = new FileInputStream(signatureFile);
            DataInputStream signatureDataIn = new DataInputStream(signatureIn);
            signatureDataIn.readFully(signature);
            signatureDataIn.close();
            signatureIn.close();

            // Get the manifest for signature validation
            manifestFile = new File(passFile.getAbsolutePath() + File.separator + "manifest.json");
            manifest = new byte[(int) manifestFile.length()];
            FileInputStream manifestIn = new FileInputStream(manifestFile);
            DataInputStream manifestDataIn = new DataInputStream(manifestIn);
            manifestDataIn.readFully(manifest);
            manifestDataIn.close();
            manifestIn.close();

            // Get the WWDR Intermediate Certificate
            InputStream in = context.getAssets().open("certs/wwdr_intermediate_cert.cer");
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

            // Only the first certificate in the asset is used, as the trust anchor.
            X509Certificate wwdrCert = (X509Certificate) certFactory.generateCertificates(in).iterator().next();
            in.close();

            // Inject bouncy castle provider
            Security.insertProviderAt(new BouncyCastleProvider(), 1);

            // Check the signature against the manifest
            boolean pklSigIsValid = false;
            // The manifest bytes are supplied as the signed content, and the certificates to check
            // come from the signature data itself.
            CMSSignedData pklp7 = new CMSSignedData(new CMSProcessableByteArray(manifest), signature);
            Store store = pklp7.getCertificates();
            SignerInformationStore signers = pklp7.getSignerInfos();
            Collection<SignerInformation> c = signers.getSigners();
            Iterator<SignerInformation> iter = c.iterator();

            // Iterate over the collection of SignerInfos
            while (iter.hasNext())
            {
                SignerInformation signer = iter.next();
                // Only certificates matching this signer's identifier are tried.
                Collection<?> certCollection = store.getMatches(signer.getSID());
                Iterator<?> certIter = certCollection.iterator();

                // Iterate over the collection of certificates
                while (certIter.hasNext())
                {
                    X509CertificateHolder cert = (X509CertificateHolder) certIter.next();

                    // The subject's first UID and OU values must equal the pass's type identifier
                    // and team identifier; otherwise the certificate is logged and the next one is
                    // tried.
                    String certPassTypeId = IETFUtils.valueToString(cert.getSubject().getRDNs(BCStyle.UID)[0].getFirst().getValue());
                    String certTeamId = IETFUtils.valueToString(cert.getSubject().getRDNs(BCStyle.OU)[0].getFirst().getValue());

                    if (certPassTypeId.equals(getPassTypeIdentifier()) && certTeamId.equals(getTeamIdentifier()))
                    {
                        iM3Logger.info("RDN match found: " + certPassTypeId + "/" + certTeamId);

                        // Verify that the certificate is current and signed by WWDR
                        if (!cert.isValidOn(new Date()))
                        {
                            iM3Logger.info("Cert expired on " + cert.getNotAfter());
                            return false;
                        }

                        // The path holds just the signing certificate, so validation passes only
                        // when the bundled certificate issued it directly; revocation checks are
                        // off, and a failure throws CertPathValidatorException, which ends in
                        // false.
                        List<X509Certificate> chain = new ArrayList<X509Certificate>();
                        chain.add(new JcaX509CertificateConverter().setProvider("BC").getCertificate(cert));

                        // Create the cert path and set the trust anchor to WWDR
                        CertPath cp = certFactory.generateCertPath(chain);
                        Set<TrustAnchor> trustAnchors = new HashSet<TrustAnchor>(1);
                        trustAnchors.add(new TrustAnchor(wwdrCert, null));

                        // Initialize parameters for the validator
                        PKIXParameters params = new PKIXParameters(trustAnchors);
                        params.setRevocationEnabled(false); // No CRL or OCSP checking

                        // Do the validation
                        CertPathValidator cpv = CertPathValidator.getInstance(CertPathValidator.getDefaultType());
                        cpv.validate(cp, params);
                        iM3Logger.info("Cert path is valid");

                        // A bad signature from a matching certificate returns false at once,
                        // without trying other certificates or signers.
                        if (signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("SC").build(cert)))
                        {
                            pklSigIsValid = true;
                        }
                        else
                        {
                            iM3Logger.info("Signature incorrect");
                            return false;
                        }

                        // The first matching certificate decides for this signer, and the outer
                        // loop stops once one signer is valid.
                        break;
                    }
                    else
                    {
                        iM3Logger.info("RDN mismatch. Certificate: " + certPassTypeId + "/" + certTeamId
                                + "; JSON: " + getPassTypeIdentifier() + "/" + getTeamIdentifier());
                    }
                }

                if (pklSigIsValid)
                {
                    break;
                }
            }

            // Hashes are checked only after a valid signer; each manifest key is a relative path,
            // and its value is the expected SHA-1 string.
            if (pklSigIsValid)
            {
                // Check the SHA1 hashes of each file
                JSONObject json = new JSONObject(new String(manifest));
                Iterator<?> keys = json.keys();
                boolean shasMatch = true;

                while (keys.hasNext())
                {
                    String fileName = (String) keys.next();
                    String expectedSha1 = json.optString(fileName);
                    File entryFile = new File(passFile.getAbsolutePath() + File.separator + fileName);
                    // An entry such as "../other" resolves outside the pass folder, gets a null
                    // hash and fails the check without being read.
                    String actualSha1 = isWithin(passFile, entryFile) ? FileHelper.computeSha1(entryFile) : null;

                    // SHA1 hash for the current file does not match the hash in the JSON
                    if (actualSha1 == null || !actualSha1.equals(expectedSha1))
                    {
                        shasMatch = false;

                        iM3Logger.info("SHA1 mismatch for " + fileName + ". File hash: " + actualSha1 + "; JSON: " + expectedSha1);
                        // The first mismatch stops the loop, and the result stays false.
                        break;
                    }
                }

                if (shasMatch)
                {
                    result = true;
                }
            }
        }
        catch (IOException | CertificateException | OperatorCreationException | CMSException | JSONException | InvalidAlgorithmParameterException | NoSuchAlgorithmException
                | CertPathValidatorException e1)
        {
            // Every checked exception from reading, parsing or validation is logged, and false is
            // returned.
            iM3Logger.error(e1.getMessage());
        }

        return result;
    }

    /**
     * Canonical paths resolve ".." and links, and the added separator keeps a sibling such as
     * /x/a.passX/f from counting as inside /x/a.pass.
     */
    private static boolean isWithin(File dir, File file) throws IOException
    {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Collects the change messages of all five field groups, in header, primary, secondary,
     * auxiliary and back order, skipping fields without one; style must be set.
     */
    public List<String> getFieldValues()
    {
    	List<String> result = new ArrayList<>();

    	List<List<PassField>> fieldGroups = new ArrayList<>();
    	fieldGroups.add(style.getHeaderFields());
    	fieldGroups.add(style.getPrimaryFields());
    	fieldGroups.add(style.getSecondaryFields());
    	fieldGroups.add(style.getAuxiliaryFields());
    	fieldGroups.add(style.getBackFields());

    	for (List<PassField> fieldGroup : fieldGroups)
    	{
    		for (PassField field : fieldGroup)
    		{
    			String message = field.getChangeMessage();

    			if (message != null && message.length() > 0)
    			{
    				// "%@" is replaced first, then "%%" becomes "%". Example: "Gate now %@, 10%%
    				// off" with value "B12" gives "Gate now B12, 10% off".
    				message = message.replace("%@", field.getFormattedValue());
    				message = message.replace("%%", "%");

    				result.add(message);
    			}
    		}
    	}

    	return result;
    }

    public boolean isAutomaticUpdates()
    {
    	// Defaults to true when this pass has no stored setting; the same default applies to
    	// notifications.
    	return PrefHelper.getBoolean(automaticUpdatesKey(), true);
    }

    public void setAutomaticUpdates(boolean automaticUpdates)
    {
    	PrefHelper.putBoolean(automaticUpdatesKey(), automaticUpdates);
    }

    public boolean isNotifications()
    {
    	return PrefHelper.getBoolean(notificationsKey(), true);
    }

    public void setNotifications(boolean notifications)
    {
    	PrefHelper.putBoolean(notificationsKey(), notifications);
    }

    public String getLastUpdated()
    {
    	// Null until setLastUpdated runs; requestUpdate sends this string as the last-modified
    	// value.
    	return PrefHelper.getString(lastUpdatedKey(), (String)null);
    }

    public void setLastUpdated(String date)
    {
    	PrefHelper.putString(lastUpdatedKey(), date);
    }

    public List<String> getLastUpdateMessages()
    {
    	return PrefHelper.getStringList(lastUpdateMessagesKey(), new ArrayList<String>());
    }

    public void setLastUpdateMessages(List<String> messages)
    {
    	PrefHelper.putStringList(lastUpdateMessagesKey(), messages);
    }

    /**
     * Called by delete once the folder is removed.
     */
    private void clearPreferences()
    {
        PrefHelper.remove(automaticUpdatesKey());
        PrefHelper.remove(notificationsKey());
        PrefHelper.remove(lastUpdatedKey());
    }

    private String automaticUpdatesKey()
    {
        // Each key joins a fixed prefix with the type identifier and serial. Example: type
        // "pass.a" and serial "7" give "pass_automatic_updates-pass.a-7"; unlike the folder names,
        // slashes are kept.
        return "pass_automatic_updates-" + getPassTypeIdentifier() + "-" + getSerialNumber();
    }

    private String notificationsKey()
    {
        return "pass_notifications-" + getPassTypeIdentifier() + "-" + getSerialNumber();
    }

    private String lastUpdatedKey()
    {
        return "pass_last_updated-" + getPassTypeIdentifier() + "-" + getSerialNumber();
    }

    private String lastUpdateMessagesKey()
    {
    	return "pass_last_update_messages-" + getPassTypeIdentifier() + "-" + getSerialNumber();
    }

    public void register()
    {
        // Registration is sent only for web service URLs containing one of the two listed host
        // fragments; a missing URL is an empty string and sends nothing.
        if (getWebServiceURL().contains("ticketshop.example") || getWebServiceURL().contains("walletlink.example"))
        {
            WebServiceRequest request = new WebServiceRequest();
            // Push token and device id come from shared settings and are empty strings when unset.
            request.setPushToken(PrefHelper.getString("gcm_reg_id", ""));
            request.setDeviceId(PrefHelper.getString("device_id", ""));
            request.setBaseUrl(getWebServiceURL());
            request.setAuthToken(getAuthenticationToken());
            request.setPassTypeIdentifier(getPassTypeIdentifier());
            request.setSerialNumber(getSerialNumber());

            new WebServiceThread(WebServiceThread.TaskType.RegisterPass, request);
        }
    }

    /**
     * Unlike register and unregister, this sends whatever URL the pass has; foreground becomes the
     * notifications flag, retries the retry count, and the stored last-updated string, possibly
     * null, the last-modified value.
     */
    public void requestUpdate(boolean foreground, int retries)
    {
        WebServiceRequest request = new WebServiceRequest();
        request.setPushToken(PrefHelper.getString("gcm_reg_id", ""));
        request.setDeviceId(PrefHelper.getString("device_id", ""));
        request.setBaseUrl(getWebServiceURL());
        request.setAuthToken(getAuthenticationToken());
        request.setPassTypeIdentifier(getPassTypeIdentifier());
        request.setSerialNumber(getSerialNumber());
        request.setLastModified(getLastUpdated());
        request.setNotificationsEnabled(foreground);
        request.setRetryCount(retries);

        new WebServiceThread(WebServiceThread.TaskType.GetLatestPass, request);
    }

    /**
     * Same request and host check as register, but with the UnregisterPass task; delete calls it
     * after removing the folder.
     */
    public void unregister()
    {
        if (getWebServiceURL().contains("ticketshop.example") || getWebServiceURL().contains("walletlink.example"))
        {
            WebServiceRequest request = new WebServiceRequest();
            request.setPushToken(PrefHelper.getString("gcm_reg_id", ""));
            request.setDeviceId(PrefHelper.getString("device_id", ""));
            request.setBaseUrl(getWebServiceURL());
            request.setAuthToken(getAuthenticationToken());
            request.setPassTypeIdentifier(getPassTypeIdentifier());
            request.setSerialNumber(getSerialNumber());

            new WebServiceThread(WebServiceThread.TaskType.UnregisterPass, request);
        }
    }
}
