/*
 * Defines a fixed two-level tree of business categories as one static array of PMAccountCategory
 * values, built when the class is initialized. Each top-level entry passes a numeric id, a null
 * second argument, a display name and an array of children. Each child passes its own id, its
 * enclosing entry's id as the second argument, a name and null for children. Both levels are in
 * alphabetical order of name, not id order, so an entry's array position says nothing about its
 * id. Nothing is computed at run time, and callers read the array directly.
 */
package com.selbetia.passconnect.constants;

import com.selbetia.passconnect.api.models.PMAccountCategory;

/**
 * Exposes only static data; class initialization builds the whole table once, and the JVM's
 * initialization rules make that initial content visible to every thread that reads the field. One
 * Food child name is written with a Unicode escape, which javac turns into an accented e before
 * parsing, so that entry reads as Café at run time.
 */
public final class AccountCategories {

    /**
     * Holds seventeen top-level entries, with ids 100000 to 100015 plus 100150 for Nightlife, and
     * child ids from 100016 upward. Ids do not repeat, but names can: Food is both the top-level
     * entry 100011 and the Shopping child 100138, so match on id, not name. Finding an id means
     * scanning, because order follows names: the Arts & Entertainment children run 100016, 100017,
     * 100020, 100018. Government and Marine & Boating pass an empty array, while every child
     * passes null, so code walking children must treat both as having none. A new child must
     * repeat its parent's id as its second argument.
     */
    public static final PMAccountCategory[] categories = { new PMAccountCategory(100000, null, "Arts & Entertainment", new PMAccountCategory[] {
            new PMAccountCategory(100016, 100000, "Bowling Alley", null), new PMAccountCategory(100017, 100000, "Comedy Club", null),
            new PMAccountCategory(100020, 100000, "Museum", null), new PMAccountCategory(100018, 100000, "Music", null),
            new PMAccountCategory(100021, 100000, "Performing Arts", null), new PMAccountCategory(100022, 100000, "Racetrack", null),
            new PMAccountCategory(100023, 100000, "Stadium", null), new PMAccountCategory(100019, 100000, "Theater", null),
            new PMAccountCategory(100024, 100000, "Theme Park", null), new PMAccountCategory(100025, 100000, "Zoo", null) }),
            new PMAccountCategory(100001, null, "Automotive", new PMAccountCategory[] { new PMAccountCategory(100026, 100001, "Auto Dealer", null),
                    new PMAccountCategory(100027, 100001, "Auto Detailing", null), new PMAccountCategory(100028, 100001, "Auto Leasing", null),
                    new PMAccountCategory(100029, 100001, "Auto Parts & Accessories", null), new PMAccountCategory(100030, 100001, "Auto Rental", null),
                    new PMAccountCategory(100031, 100001, "Auto Repairs", null) }),
            new PMAccountCategory(100002, null, "Community", new PMAccountCategory[] { new PMAccountCategory(100033, 100002, "Internet", null),
                    new PMAccountCategory(100034, 100002, "Phone", null), new PMAccountCategory(100032, 100002, "TV & Satellite", null) }),
            new PMAccountCategory(100003, null, "Education", new PMAccountCategory[] { new PMAccountCategory(100038, 100003, "College", null),
                    new PMAccountCategory(100037, 100003, "Community College", null), new PMAccountCategory(100036, 100003, "Library", null),
                    new PMAccountCategory(100035, 100003, "School", null), new PMAccountCategory(100039, 100003, "University", null) }),
            new PMAccountCategory(100011, null, "Food", new PMAccountCategory[] { new PMAccountCategory(100097, 100011, "American", null),
                    new PMAccountCategory(100107, 100011, "Asian", null), new PMAccountCategory(100108, 100011, "Bakery", null),
                    new PMAccountCategory(100098, 100011, "Barbecue", null), new PMAccountCategory(100099, 100011, "Breakfast / Brunch", null),
                    new PMAccountCategory(100109, 100011, "Brewery", null), new PMAccountCategory(100110, 100011, "Caf\u00e9", null),
                    new PMAccountCategory(100113, 100011, "Chinese", null), new PMAccountCategory(100111, 100011, "Deli", null),
                    new PMAccountCategory(100112, 100011, "Diner", null), new PMAccountCategory(100116, 100011, "Donut Shop", null),
                    new PMAccountCategory(100100, 100011, "Fast Food", null), new PMAccountCategory(100117, 100011, "French", null),
                    new PMAccountCategory(100101, 100011, "Health Food", null), new PMAccountCategory(100118, 100011, "Ice Cream", null),
                    new PMAccountCategory(100119, 100011, "Indian", null), new PMAccountCategory(100102, 100011, "Italian", null),
                    new PMAccountCategory(100114, 100011, "Japanese", null), new PMAccountCategory(100103, 100011, "Juice / Smoothie", null),
                    new PMAccountCategory(100120, 100011, "Mediterranean", null), new PMAccountCategory(100104, 100011, "Mexican", null),
                    new PMAccountCategory(100121, 100011, "Pizza", null), new PMAccountCategory(100106, 100011, "Seafood", null),
                    new PMAccountCategory(100123, 100011, "Southern", null), new PMAccountCategory(100122, 100011, "Spanish", null),
                    new PMAccountCategory(100124, 100011, "Sushi", null), new PMAccountCategory(100115, 100011, "Thai", null),
                    new PMAccountCategory(100125, 100011, "Winery", null), new PMAccountCategory(100126, 100011, "Wings", null) }),
            new PMAccountCategory(100004, null, "Government", new PMAccountCategory[] {}),
            new PMAccountCategory(100005, null, "Health & Medical", new PMAccountCategory[] {
                    new PMAccountCategory(100044, 100005, "Clinic", null), new PMAccountCategory(100050, 100005, "Cosmetic Surgery", null),
                    new PMAccountCategory(100040, 100005, "Dentist", null), new PMAccountCategory(100041, 100005, "Dermatologist", null),
                    new PMAccountCategory(100043, 100005, "Health Care", null), new PMAccountCategory(100054, 100005, "Hospital", null),
                    new PMAccountCategory(100042, 100005, "OB / GYN", null), new PMAccountCategory(100045, 100005, "Ophthalmologist", null),
                    new PMAccountCategory(100046, 100005, "Optometrist", null), new PMAccountCategory(100047, 100005, "Orthodontist", null),
                    new PMAccountCategory(100048, 100005, "Pharmacy", null), new PMAccountCategory(100049, 100005, "Physical Therapy", null),
                    new PMAccountCategory(100051, 100005, "Surgery Center", null), new PMAccountCategory(100052, 100005, "Weight Loss", null),
                    new PMAccountCategory(100053, 100005, "Women's Health", null) }),
            new PMAccountCategory(100006, null, "Home & Garden", new PMAccountCategory[] { new PMAccountCategory(100055, 100006, "Cabinets", null),
                    new PMAccountCategory(100056, 100006, "Carpet", null), new PMAccountCategory(100057, 100006, "Concrete", null),
                    new PMAccountCategory(100059, 100006, "Deck", null), new PMAccountCategory(100060, 100006, "Electrician", null),
                    new PMAccountCategory(100061, 100006, "Garage Door", null), new PMAccountCategory(100064, 100006, "Garden", null),
                    new PMAccountCategory(100062, 100006, "General Contractor", null), new PMAccountCategory(100063, 100006, "Gutter", null),
                    new PMAccountCategory(100070, 100006, "HVAC", null), new PMAccountCategory(100065, 100006, "Home Builder", null),
                    new PMAccountCategory(100066, 100006, "Home Improvement", null), new PMAccountCategory(100069, 100006, "Home Repair", null),
                    new PMAccountCategory(100071, 100006, "Insulation", null), new PMAccountCategory(100072, 100006, "Interior Decorating", null),
                    new PMAccountCategory(100073, 100006, "Kitchen & Bath", null), new PMAccountCategory(100074, 100006, "Landscaping", null),
                    new PMAccountCategory(100067, 100006, "Lighting", null), new PMAccountCategory(100075, 100006, "Moving & Storage", null),
                    new PMAccountCategory(100076, 100006, "Organization / Closet", null),
                    new PMAccountCategory(100077, 100006, "Outdoor Furnishings", null), new PMAccountCategory(100078, 100006, "Painting", null),
                    new PMAccountCategory(100058, 100006, "Patio", null), new PMAccountCategory(100079, 100006, "Pest Control", null),
                    new PMAccountCategory(100080, 100006, "Plumbing", null), new PMAccountCategory(100081, 100006, "Pool & Spa", null),
                    new PMAccountCategory(100068, 100006, "Remodel", null), new PMAccountCategory(100082, 100006, "Roofing", null),
                    new PMAccountCategory(100083, 100006, "Security & Alarm", null), new PMAccountCategory(100084, 100006, "Tile & Marble", null),
                    new PMAccountCategory(100085, 100006, "Tree Service", null), new PMAccountCategory(100086, 100006, "Window & Door", null) }),
            new PMAccountCategory(100007, null, "Marine & Boating", new PMAccountCategory[] {}),
            new PMAccountCategory(100150, null, "Nightlife", new PMAccountCategory[] { new PMAccountCategory(100151, 100150, "Bar", null),
                    new PMAccountCategory(100152, 100150, "Billiards", null), new PMAccountCategory(100153, 100150, "Club", null),
                    new PMAccountCategory(100154, 100150, "Dancing", null), new PMAccountCategory(100155, 100150, "Drinks", null),
                    new PMAccountCategory(100156, 100150, "Hookah", null), new PMAccountCategory(100157, 100150, "Sports Bar", null) }),
            new PMAccountCategory(100008, null, "Pet & Animal", new PMAccountCategory[] { new PMAccountCategory(100087, 100008, "Boarding", null),
                    new PMAccountCategory(100088, 100008, "Grooming", null), new PMAccountCategory(100089, 100008, "Kennel", null),
                    new PMAccountCategory(100090, 100008, "Veterinary", null) }),
            new PMAccountCategory(100009, null, "Professional", new PMAccountCategory[] { new PMAccountCategory(100091, 100009, "Attorney", null),
                    new PMAccountCategory(100092, 100009, "Factory", null), new PMAccountCategory(100094, 100009, "Funeral Home", null),
                    new PMAccountCategory(100093, 100009, "Office", null) }),
            new PMAccountCategory(100010, null, "Real Estate", new PMAccountCategory[] {
                    new PMAccountCategory(100095, 100010, "Escrow & Title", null), new PMAccountCategory(100096, 100010, "Real Estate Loan", null) }),
            new PMAccountCategory(100012, null, "Service", new PMAccountCategory[] { new PMAccountCategory(100127, 100012, "Beauty & Spa", null),
                    new PMAccountCategory(100128, 100012, "Carpet & Upholstery Cleaning", null), new PMAccountCategory(100129, 100012,
                            "Computer Repair", null), new PMAccountCategory(100130, 100012, "Event Planning", null), new PMAccountCategory(100131,
                            100012, "Hair Salon", null), new PMAccountCategory(100132, 100012, "House Cleaning", null), new PMAccountCategory(100133,
                            100012, "Massage", null), new PMAccountCategory(100134, 100012, "Nail Salon", null), new PMAccountCategory(100135, 100012,
                            "Office Equipment", null), new PMAccountCategory(100136, 100012, "Personal Care", null) }),
            new PMAccountCategory(100013, null, "Shopping", new PMAccountCategory[] {
                    new PMAccountCategory(100140, 100013, "Beer / Wine", null), new PMAccountCategory(100141, 100013, "Bookstore", null),
                    new PMAccountCategory(100142, 100013, "Convenience Store", null), new PMAccountCategory(100137, 100013, "Electronics", null),
                    new PMAccountCategory(100143, 100013, "Flower Shop", null), new PMAccountCategory(100138, 100013, "Food", null),
                    new PMAccountCategory(100144, 100013, "Gas Station", null), new PMAccountCategory(100139, 100013, "Party Supplies", null) }),
            new PMAccountCategory(100014, null, "Sports & Recreation", new PMAccountCategory[] {
                    new PMAccountCategory(100147, 100014, "Beach", null), new PMAccountCategory(100145, 100014, "Park", null),
                    new PMAccountCategory(100146, 100014, "Playground", null), new PMAccountCategory(100148, 100014, "Pool", null) }),
            new PMAccountCategory(100015, null, "Travel", new PMAccountCategory[] { new PMAccountCategory(100149, 100015, "Hotel", null) }) };

    /**
     * Private and not called anywhere in this class, so the class cannot be instantiated and works
     * only as a holder for the static table; the final modifier also prevents subclasses.
     */
    private AccountCategories() {
    }
}
