/*
 * Builds a Parcelable snapshot of a product, either an issue or a subscription, from one of three
 * sources: a ServicePlusIssue, a ServicePlusSubscription, or an issue directory on disk whose
 * issue.xml and optional export.xml are read with an XmlPullParser. Store data from a
 * ProductRecord can be merged in afterwards through loadFromRecord. productType is 0 for issues
 * and 1 for subscriptions, and -1 from the no-argument constructor. Thumbnail URLs come from
 * ServicePlusManager templates when that singleton is initialized, or from files inside the issue
 * directory otherwise. writeToParcel and the Parcel constructor must handle fields in the same
 * order.
 */
package com.alvavex.svenbenny.whitelabelapplication;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.alvavex.svenbenny.billing.ProductRecord;
import com.alvavex.svenbenny.serviceplus.ServicePlusManager;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 Portable information about an Issue or Subscription

 Not a complete representation, but something we can place in Intents
 */
public class ProductInfo implements Parcelable {
    public String title;
    public String description;
    public String price;
    String productIdentifier;
    /**
     * -1 means no id; the issue-directory constructor never sets it, so products loaded from disk
     * keep -1.
     */
    public long issueId = -1;
    /**
     * 0 for issues (from the service or from disk), 1 for subscriptions, -1 from the no-argument
     * constructor; loadFromRecord overwrites whichever value was set.
     */
    public int productType;
    public boolean entitled;
    public int mibId;
    public String contentUrl;
    /**
     * Not written to the Parcel, so a copy rebuilt from a Parcel has false here.
     */
    public boolean locked;
    public String thumbnailUrl;
    public List<String> previewImages;
    private boolean available;
    boolean showInIssuesGrid;
    private String imageWidth;
    private String imageHeight;
    public Date releaseDate;
    public String issueLocation;
    /**
     * Also not written to the Parcel, so a rebuilt copy reads false even when the source came from
     * disk.
     */
    public boolean loadedFromDisk = false;

    public ProductInfo(ServicePlusIssue issue) {
        loadFromIssue(issue);
    }

    public ProductInfo(ServicePlusSubscription subscription) {
        loadFromSubscription(subscription);
    }

    //from issue directory
    public ProductInfo(File issueDirectory) {
        // issue.xml is required and makes the constructor throw IllegalArgumentException when
        // absent or not a regular file; export.xml is optional.
        File issueFile = new File(issueDirectory.getAbsolutePath() + File.separator + "issue.xml");
        if (!issueFile.exists() || !issueFile.isFile()) {
            throw new IllegalArgumentException("The issue directory must contain a issue.");
        }
        this.productType = 0;
        this.entitled = true;
        this.issueLocation = issueDirectory.getAbsolutePath();
        // The directory's last-modified time, formatted as month, day, year and time, serves as
        // the description until export.xml, read at the end, supplies one.
        if (description == null) {
            description = String.valueOf(DateFormat.format("MMM dd, yyyy h:mm AA", issueDirectory.lastModified()));
        }
        loadedFromDisk = true;
        String verticalId = null;
        String publicationDateString = null;
        FileInputStream fileInputStream = null;
        // Any parse or I/O error is printed and swallowed, so fields read before the error are
        // kept and construction continues with the rest.
        try {
            fileInputStream = new FileInputStream(issueFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(fileInputStream, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // Tag names are matched case-insensitively; a later matching tag overwrites an
                    // earlier one, and a title from export.xml replaces this one.
                    if (parser.getName().equalsIgnoreCase("brand")) {
                        title = parser.nextText();
                    } else if (parser.getName().equalsIgnoreCase("verticals")) {
                        // Skips to the first start tag inside verticals and takes its link
                        // attribute as the vertical id; an empty verticals element gives none.
                        int innerEvent = parser.next();
                        while (innerEvent != XmlPullParser.START_TAG && innerEvent != XmlPullParser.END_TAG) {
                            innerEvent = parser.next();
                        }
                        verticalId = parser.getAttributeValue(null, "link");
                    } else if (parser.getName().equalsIgnoreCase("publication-date")) {
                        publicationDateString = parser.nextText();
                    }
                }
                // After nextText the parser sits on the element's END_TAG, so this step moves past
                // it.
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }

        // With vertical id v the thumbnail is <dir>/verticals/v/thumbnails/v_stwt_00.jpg when that
        // file exists; otherwise the .png name is used without checking that it exists.
        if (verticalId != null) {
            String thumbNailBase = issueDirectory.getAbsolutePath() + File.separator + "verticals" + File.separator + verticalId + File.separator + "thumbnails" + File.separator + verticalId;
            File jpegTest = new File(thumbNailBase + "_stwt_00.jpg");
            if(!jpegTest.exists()){
                //apparently it isn't a jpeg
                thumbnailUrl = "file://" + thumbNailBase + "_stwt_00.png";
            }else {
                thumbnailUrl = "file://" + thumbNailBase + "_stwt_00.jpg";
            }
        }
        // isEmpty covers both a missing publication-date tag (null) and an empty one.
        if (!TextUtils.isEmpty(publicationDateString)) {
            try {
                // The trailing 'Z' marks UTC, so the time is read in UTC. This format has no
                // seconds; one with seconds fails to parse and releaseDate stays null.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                this.releaseDate = simpleDateFormat.parse(publicationDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        File exportFile = new File(issueDirectory.getAbsolutePath() + File.separator + "export.xml");
        // Read last so its title and description override those taken from issue.xml and the
        // directory timestamp.
        loadExportXml(exportFile);
    }

    /**
     * Does nothing when the file is absent; each title or description tag overwrites the field,
     * and errors are printed and ignored as in issue.xml parsing.
     */
    private void loadExportXml(File exportFile) {
        if (exportFile.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(exportFile);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(fileInputStream, null);
                int event = parser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        if (parser.getName().equalsIgnoreCase("title")) {
                            title = parser.nextText();
                        } else if (parser.getName().equalsIgnoreCase("description")) {
                            description = parser.nextText();
                        }
                    }
                    event = parser.next();
                }
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                    }
                }
            }

        }
    }

    /**
     * Merges store data onto an already loaded product; only these three fields change, and
     * productType set by a load method is replaced by the record's.
     */
    public final void loadFromRecord(ProductRecord productRecord) {
        productType = productRecord.productType;
        price = productRecord.price;
        productIdentifier = productRecord.productIdentifier;
    }

    /**
     * Fills ids and type with the -1 sentinel; description and thumbnailUrl are not assigned here
     * and keep Java's default null.
     */
    public ProductInfo() {
        loadedFromDisk = false;
        title = null;
        price = null;
        locked = false;
        productIdentifier = null;
        issueId = -1;
        productType = -1;
        entitled = false;
        mibId = -1;
        contentUrl = null;
        previewImages = null;
        available = false;
        showInIssuesGrid = false;
        imageWidth = null;
        imageHeight = null;
        releaseDate = null;
        issueLocation = null;
    }

    public final void loadFromIssue(ServicePlusIssue issue) {
        this.title = issue.getTitle();
        this.description = issue.getDescription();
        // The identifier depends on the store type StoreManager currently reports, so the same
        // issue can map to different identifiers per store.
        this.productIdentifier = issue.getProductIdentifier(StoreManager.getInstance().getStoreType());
        this.issueId = issue.getId();
        this.productType = 0;
        this.entitled = issue.isEntitled();
        this.mibId = issue.getMibId();
        this.contentUrl = issue.getContentUrl();
        showInIssuesGrid = true; //Always
        // When the manager is not initialized, thumbnailUrl and issueLocation are left untouched,
        // which on a fresh object means null.
        if (ServicePlusManager.instance.initialized) {
            ServicePlusManager manager = ServicePlusManager.instance;
            long id = this.issueId;
            if (!manager.initialized) {
                throw new IllegalStateException("ServicePlusManager has not been initialized");
            }
            // Example: template img/<id>/<width>x<height> with id 42 becomes img/42/344x, since
            // width is fixed at 344 and height is emptied. A null configuration gives a null URL.
            thumbnailUrl = manager.configuration == null ? null
                    : manager.configuration.getIssueImageUrlTemplate().replace("<id>", String.valueOf(id))
                    .replace("<width>", "344").replace("<height>", "");
            // No separator is inserted, so issueRootPath must already end with one for the result
            // to be a path inside it.
            issueLocation = ServicePlusManager.instance.issueRootPath + String.valueOf(issueId);
        }
        // Always a fresh list, even when the issue has no preview images, so callers get an empty
        // list rather than null.
        previewImages = new ArrayList<>();
        if (issue.getPreviewImages() != null) {
            previewImages.addAll(issue.getPreviewImages());
        }
        if (issue.getReleaseDate() != null) {
            try {
                // Unlike issue.xml, this format requires seconds. The trailing 'Z' marks UTC, so
                // the time is read in UTC. On a parse failure releaseDate stays null.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                releaseDate = simpleDateFormat.parse(issue.getReleaseDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * issueId holds the subscription's id; entitled, mibId, contentUrl, issueLocation and
     * releaseDate are not touched here.
     */
    public final void loadFromSubscription(ServicePlusSubscription subscription) {
        this.title = subscription.getTitle();
        this.description = subscription.getDescription();
        this.productIdentifier = subscription.getProductIdentifier(StoreManager.getInstance().getStoreType());
        this.issueId = subscription.getId();
        this.productType = 1;
        this.available = subscription.isAvailable();
        this.showInIssuesGrid = subscription.displayInIssuesGrid();
        this.imageWidth = subscription.getImageWidth();
        this.imageHeight = subscription.getImageHeight();

        if(ServicePlusManager.instance.initialized) {
            ServicePlusManager manager = ServicePlusManager.instance;
            long id = this.issueId;
            if (!manager.initialized) {
                throw new IllegalStateException("ServicePlusManager has not been initialized");
            }
            // Same substitution as for issues but with the subscription template: width becomes
            // 344 and height is emptied.
            thumbnailUrl = manager.configuration == null ? null
                    : manager.configuration.getSubscriptionImageUrlTemplate().replace("<id>", String.valueOf(id))
                    .replace("<width>", "344").replace("<height>", "");
        }

        previewImages = new ArrayList<>();
        if (subscription.getSecondaryImages() != null) {
            for (String previewImageString : subscription.getSecondaryImages()) {
                // Strings without the placeholders are added unchanged.
                previewImages.add(previewImageString.replace("<width>", "344").replace("<height>", ""));
            }
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one method must
     * be mirrored in the other or later fields are misread.
     */
    protected ProductInfo(Parcel in) {
        title = in.readString();
        description = in.readString();
        price = in.readString();
        productIdentifier = in.readString();
        issueId = in.readLong();
        productType = in.readInt();
        entitled = in.readByte() != 0;
        mibId = in.readInt();
        contentUrl = in.readString();
        thumbnailUrl = in.readString();
        previewImages = new ArrayList<String>();
        //TODO find a better way to do this
        in.readList(previewImages, null);
        available = in.readByte() != 0;
        showInIssuesGrid = in.readByte() != 0;
        imageWidth = in.readString();
        imageHeight = in.readString();
        long tmpReleaseDate = in.readLong();
        // -1 is the sentinel written for a null date, so a date exactly one millisecond before the
        // epoch would come back as null.
        releaseDate = tmpReleaseDate != -1 ? new Date(tmpReleaseDate) : null;
        issueLocation = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(price);
        dest.writeString(productIdentifier);
        dest.writeLong(issueId);
        dest.writeInt(productType);
        // Booleans travel as a single byte, 1 for true and 0 for false, matching the != 0 checks
        // on read.
        dest.writeByte((byte) (entitled ? 1 : 0));
        dest.writeInt(mibId);
        dest.writeString(contentUrl);
        dest.writeString(thumbnailUrl);
        dest.writeList(previewImages);
        dest.writeByte((byte) (available ? 1 : 0));
        dest.writeByte((byte) (showInIssuesGrid ? 1 : 0));
        dest.writeString(imageWidth);
        dest.writeString(imageHeight);
        // A null releaseDate is written as -1, which the Parcel constructor turns back into null.
        dest.writeLong(releaseDate != null ? releaseDate.getTime() : -1);
        dest.writeString(issueLocation);
    }

    /**
     * Android uses CREATOR to rebuild instances, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel in) {
            return new ProductInfo(in);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };

    @Override
    public String toString() {
        // Only title, price, identifier, id and type are included; the m-prefixed labels are text
        // only and need not match the field names.
        return "ProductInfo{" +
            "mTitle='" + title + '\'' +
            ", mPrice='" + price + '\'' +
            ", mProductIdentifier='" + productIdentifier + '\'' +
            ", mId=" + issueId +
            ", mType=" + productType +
            '}';
    }
}
