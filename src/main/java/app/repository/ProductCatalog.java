/*
 * Holds fixed seed catalogs as static lists of SeedProduct: one list per kind of business, plus
 * alternative variants of some of them. Each entry passes, in order, a display name, a code of the
 * form PREFIX-NNN, two numeric values, an uppercase unit token, a category label and an image path
 * relative to a folder. Each list is built once, at class initialization, by ArrayUtils.listOf
 * over an array literal. The class is abstract and has no instance members, so callers read the
 * fields directly. Codes are unique within a list but repeat between a base list and its
 * alternative.
 */
package app.repository;

import java.util.List;

public abstract class ProductCatalog {
    /**
     * Six restaurant entries coded REST-001 to REST-006, with images under the restaurant folder.
     * restaurantAltItems reuses these same codes, first numeric values and image paths, so the two
     * lists describe the same codes differently.
     */
    public static final List<SeedProduct> restaurantItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Veg Burger", "REST-001", 99.0, 4.99, "UNIT", "Burgers & Sandwiches", "restaurant/burger.jpg"),
            new SeedProduct("Chicken Biryani", "REST-002", 180.0, 8.99, "PLATE", "Main Course", "restaurant/biryani.jpg"),
            new SeedProduct("French Fries", "REST-003", 80.0, 2.99, "PORTION", "Sides", "restaurant/fries.jpg"),
            new SeedProduct("Paneer Butter Masala", "REST-004", 160.0, 7.49, "BOWL", "Curries", "restaurant/paneer_curry.jpg"),
            new SeedProduct("Cold Drink (Can)", "REST-005", 40.0, 1.99, "CAN", "Beverages", "restaurant/cold_drink.jpg"),
            new SeedProduct("Masala Chai", "REST-006", 25.0, 1.49, "CUP", "Beverages", "restaurant/masala_chai.jpg")
    });

    /**
     * Cafe entries CAFE-001 to CAFE-006, with images under cafe. The cappuccino, brownie,
     * croissant and blueberry_muffin paths are also referenced by gymItems, floristItems,
     * bakeryAltItems and retailItems, so renaming one of those files affects entries in those
     * lists as well.
     */
    public static final List<SeedProduct> cafeItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Artisan Cappuccino", "CAFE-001", 120.0, 3.99, "CUP", "Hot Coffee", "cafe/cappuccino.jpg"),
            new SeedProduct("Chocolate Croissant", "CAFE-002", 90.0, 2.99, "UNIT", "Bakery", "cafe/croissant.jpg"),
            new SeedProduct("Club Sandwich", "CAFE-003", 150.0, 5.49, "UNIT", "Sandwiches", "cafe/club_sandwich.jpg"),
            new SeedProduct("Blueberry Muffin", "CAFE-004", 80.0, 2.49, "UNIT", "Bakery", "cafe/blueberry_muffin.jpg"),
            new SeedProduct("Iced Latte", "CAFE-005", 140.0, 4.49, "GLASS", "Cold Coffee", "cafe/iced_latte.jpg"),
            new SeedProduct("Chocolate Brownie", "CAFE-006", 110.0, 3.49, "SLICE", "Desserts", "cafe/brownie.jpg")
    });

    /**
     * Food truck entries TRUCK-001 to TRUCK-006. The unit varies per item (ROLL, PLATE, GLASS)
     * rather than being one token for the whole list, and foodTruckAltItems pairs with these
     * codes.
     */
    public static final List<SeedProduct> foodTruckItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Chicken Kathi Roll", "TRUCK-001", 120.0, 4.99, "ROLL", "Rolls & Wraps", "food_truck/kathi_roll.jpg"),
            new SeedProduct("Steamed Momos (6 pcs)", "TRUCK-002", 90.0, 3.49, "PLATE", "Snacks", "food_truck/momos.jpg"),
            new SeedProduct("Crispy Masala Dosa", "TRUCK-003", 80.0, 3.99, "PLATE", "South Indian", "food_truck/masala_dosa.jpg"),
            new SeedProduct("Butter Pav Bhaji", "TRUCK-004", 110.0, 4.49, "PLATE", "Street Food", "food_truck/pav_bhaji.jpg"),
            new SeedProduct("Fresh Lime Soda", "TRUCK-005", 40.0, 1.99, "GLASS", "Drinks", "food_truck/lime_soda.jpg"),
            new SeedProduct("Samosa Chaat", "TRUCK-006", 60.0, 2.49, "PLATE", "Chaat", "food_truck/samosa_chaat.jpg")
    });

    /**
     * Grocery entries GROC-001 to GROC-006, all UNIT except KG for GROC-004. Their six image files
     * are the most shared: hardwareItems and stationeryItems point every entry at one of these
     * paths, and floristItems, gymItems, retailItems and otherItems use some of them too.
     */
    public static final List<SeedProduct> groceryItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Fresh Milk (1L)", "GROC-001", 55.0, 1.99, "UNIT", "Dairy", "grocery/milk_1l.jpg"),
            new SeedProduct("Sliced Bread", "GROC-002", 40.0, 2.49, "UNIT", "Bakery", "grocery/bread_std.jpg"),
            new SeedProduct("Farm Fresh Eggs (12)", "GROC-003", 80.0, 3.49, "UNIT", "Dairy & Eggs", "grocery/eggs_12.jpg"),
            new SeedProduct("Green Apples (1kg)", "GROC-004", 120.0, 2.99, "KG", "Fruits", "grocery/apple_1kg.jpg"),
            new SeedProduct("Coffee Beans (250g)", "GROC-005", 250.0, 8.99, "UNIT", "Beverages", "grocery/coffee_250.jpg"),
            new SeedProduct("Chocolate Bar", "GROC-006", 65.0, 1.50, "UNIT", "Snacks", "grocery/choc_bar.jpg")
    });

    /**
     * Salon entries SAL-001 to SAL-006. The first five use the SERVICE unit and only SAL-006 uses
     * UNIT, so here the unit token, not the list, separates services from goods. Several of these
     * images are reused by gymItems, floristItems, retailItems and otherItems.
     */
    public static final List<SeedProduct> salonItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Men's Haircut", "SAL-001", 150.0, 15.0, "SERVICE", "Hair Services", "salon/mens_haircut.jpg"),
            new SeedProduct("Beard Trim & Grooming", "SAL-002", 100.0, 10.0, "SERVICE", "Beard Grooming", "salon/beard_trim.jpg"),
            new SeedProduct("Hair Spa Treatment", "SAL-003", 500.0, 35.0, "SERVICE", "Hair Care", "salon/hair_spa.jpg"),
            new SeedProduct("Express Facial", "SAL-004", 400.0, 30.0, "SERVICE", "Skin Care", "salon/facial.jpg"),
            new SeedProduct("Head Massage", "SAL-005", 200.0, 15.0, "SERVICE", "Massage", "salon/head_massage.jpg"),
            new SeedProduct("Hair Styling Clay Wax", "SAL-006", 250.0, 12.0, "UNIT", "Retail Products", "salon/hair_wax.jpg")
    });

    /**
     * Clothing entries CLOTH-001 to CLOTH-006, all PIECE except one PACK. Their images are reused
     * by laundryItems, laundryAltItems, retailItems and otherItems, so these paths carry entries
     * well beyond clothing.
     */
    public static final List<SeedProduct> clothingItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Cotton Crewneck T-Shirt", "CLOTH-001", 499.0, 14.99, "PIECE", "Tops", "clothing/tshirt.jpg"),
            new SeedProduct("Slim Fit Denim Jeans", "CLOTH-002", 1199.0, 34.99, "PIECE", "Bottoms", "clothing/jeans.jpg"),
            new SeedProduct("Casual Cotton Shirt", "CLOTH-003", 799.0, 24.99, "PIECE", "Shirts", "clothing/casual_shirt.jpg"),
            new SeedProduct("Floral Summer Dress", "CLOTH-004", 999.0, 29.99, "PIECE", "Dresses", "clothing/dress.jpg"),
            new SeedProduct("Cotton Socks (Pack of 3)", "CLOTH-005", 199.0, 7.99, "PACK", "Accessories", "clothing/socks.jpg"),
            new SeedProduct("Genuine Leather Belt", "CLOTH-006", 399.0, 14.99, "PIECE", "Accessories", "clothing/leather_belt.jpg")
    });

    /**
     * Pharmacy entries PHARM-001 to PHARM-006 with package-style units (STRIP, BOTTLE, TUBE, BOX).
     * Two entries share the First Aid category and three share the BOTTLE unit, so neither field
     * is unique within the list.
     */
    public static final List<SeedProduct> pharmacyItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Paracetamol 650mg Strip", "PHARM-001", 35.0, 2.50, "STRIP", "Pain Relief", "pharmacy/paracetamol.jpg"),
            new SeedProduct("Vitamin C 500mg Chewable", "PHARM-002", 50.0, 3.99, "BOTTLE", "Supplements", "pharmacy/vitamin_c.jpg"),
            new SeedProduct("Cough Relief Syrup 100ml", "PHARM-003", 85.0, 4.50, "BOTTLE", "Cold & Cough", "pharmacy/cough_syrup.jpg"),
            new SeedProduct("Antiseptic Cream 20g", "PHARM-004", 45.0, 2.99, "TUBE", "First Aid", "pharmacy/antiseptic_cream.jpg"),
            new SeedProduct("First Aid Bandages Pack", "PHARM-005", 30.0, 1.99, "BOX", "First Aid", "pharmacy/bandages.jpg"),
            new SeedProduct("Hand Sanitizer 200ml", "PHARM-006", 60.0, 2.49, "BOTTLE", "Hygiene", "pharmacy/sanitizer.jpg")
    });

    /**
     * Electronics entries ELEC-001 to ELEC-006, split between UNIT and PIECE. The image path of
     * ELEC-001 is also used by GYM-006 in gymItems.
     */
    public static final List<SeedProduct> electronicsItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("USB-C Fast Charging Cable", "ELEC-001", 199.0, 7.99, "UNIT", "Cables", "electronics/usb_cable.jpg"),
            new SeedProduct("20W USB-C Charger Adapter", "ELEC-002", 499.0, 14.99, "UNIT", "Chargers", "electronics/charger_adapter.jpg"),
            new SeedProduct("Wireless Bluetooth Earbuds", "ELEC-003", 899.0, 24.99, "UNIT", "Audio", "electronics/earbuds.jpg"),
            new SeedProduct("Tempered Glass Screen Guard", "ELEC-004", 149.0, 4.99, "PIECE", "Protection", "electronics/screen_guard.jpg"),
            new SeedProduct("Clear Shockproof Phone Case", "ELEC-005", 199.0, 6.99, "PIECE", "Protection", "electronics/phone_case.jpg"),
            new SeedProduct("Power Bank 10000mAh", "ELEC-006", 999.0, 29.99, "UNIT", "Power", "electronics/power_bank.jpg")
    });

    /**
     * Pet store entries PET-001 to PET-006, with images under the pet_store folder. No other list
     * references these image paths.
     */
    public static final List<SeedProduct> petStoreItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Dry Dog Food 1kg", "PET-001", 350.0, 9.99, "PACK", "Dog Food", "pet_store/dog_food.jpg"),
            new SeedProduct("Salmon Cat Treats Pouch", "PET-002", 180.0, 4.99, "PACK", "Cat Treats", "pet_store/cat_treats.jpg"),
            new SeedProduct("Rubber Chew Bone Toy", "PET-003", 120.0, 3.49, "UNIT", "Toys", "pet_store/chew_toy.jpg"),
            new SeedProduct("Oatmeal Pet Shampoo 250ml", "PET-004", 280.0, 7.99, "BOTTLE", "Grooming", "pet_store/pet_shampoo.jpg"),
            new SeedProduct("Braided Nylon Pet Leash", "PET-005", 220.0, 5.99, "UNIT", "Accessories", "pet_store/pet_leash.jpg"),
            new SeedProduct("Stainless Steel Pet Bowl", "PET-006", 160.0, 4.49, "UNIT", "Bowls & Feeding", "pet_store/pet_bowl.jpg")
    });

    /**
     * Sweets entries SWT-001 to SWT-006. bakeryAltItems reuses the same six codes but, unlike the
     * other alternative lists, changes the first numeric value for SWT-003 through SWT-006 (220.0
     * becomes 90.0 for SWT-003) and points at cafe images instead.
     */
    public static final List<SeedProduct> sweetsItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Gulab Jamun (500g)", "SWT-001", 180.0, 5.99, "BOX", "Mithai", "sweets/gulab_jamun.jpg"),
            new SeedProduct("Kaju Katli (250g)", "SWT-002", 240.0, 7.99, "BOX", "Dry Fruit Sweets", "sweets/kaju_katli.jpg"),
            new SeedProduct("Spongy Rasgulla (1kg)", "SWT-003", 220.0, 6.99, "TIN", "Mithai", "sweets/rasgulla.jpg"),
            new SeedProduct("Motichoor Ladoo (500g)", "SWT-004", 160.0, 4.99, "BOX", "Ladoos", "sweets/motichoor_ladoo.jpg"),
            new SeedProduct("Crispy Masala Samosa", "SWT-005", 20.0, 0.99, "PIECE", "Snacks", "sweets/samosa.jpg"),
            new SeedProduct("Khaman Dhokla (Plate)", "SWT-006", 50.0, 1.99, "PLATE", "Namkeen & Snacks", "sweets/dhokla.jpg")
    });
    
    /**
     * Hardware entries HARD-001 to HARD-006. Every image path points into the grocery folder,
     * taking its six files in alphabetical order of file name: apple, bread, choc, coffee, eggs,
     * milk.
     */
    public static final List<SeedProduct> hardwareItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Multi-Bit Screwdriver", "HARD-001", 160.0, 5.99, "UNIT", "Hand Tools", "grocery/apple_1kg.jpg"),
            new SeedProduct("Claw Hammer 500g", "HARD-002", 220.0, 8.99, "UNIT", "Hand Tools", "grocery/bread_std.jpg"),
            new SeedProduct("9W Cool Day LED Bulb", "HARD-003", 80.0, 2.99, "UNIT", "Electrical", "grocery/choc_bar.jpg"),
            new SeedProduct("PVC Insulation Tape", "HARD-004", 25.0, 0.99, "ROLL", "Electrical", "grocery/coffee_250.jpg"),
            new SeedProduct("Adjustable Wrench 8-inch", "HARD-005", 280.0, 9.99, "UNIT", "Hand Tools", "grocery/eggs_12.jpg"),
            new SeedProduct("Drill Bits Set (6 pcs)", "HARD-006", 350.0, 12.99, "SET", "Power Tool Accessories", "grocery/milk_1l.jpg")
    });

    /**
     * Stationery entries STAT-001 to STAT-006. They get the same grocery image sequence as
     * hardwareItems, entry for entry, so STAT-n and HARD-n always share an image path; REAM and
     * PACK appear as units here.
     */
    public static final List<SeedProduct> stationeryItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("A4 Spiral Notebook", "STAT-001", 90.0, 3.49, "UNIT", "Notebooks", "grocery/apple_1kg.jpg"),
            new SeedProduct("Ballpoint Pens (Pack of 5)", "STAT-002", 50.0, 1.99, "PACK", "Writing", "grocery/bread_std.jpg"),
            new SeedProduct("Pastel Sticky Notes 3x3", "STAT-003", 40.0, 1.49, "PACK", "Office", "grocery/choc_bar.jpg"),
            new SeedProduct("A4 Copier Paper 500 Sheets", "STAT-004", 320.0, 7.99, "REAM", "Paper", "grocery/coffee_250.jpg"),
            new SeedProduct("Clear Document Folder", "STAT-005", 30.0, 0.99, "UNIT", "Filing", "grocery/eggs_12.jpg"),
            new SeedProduct("Highlighters Set (4 colors)", "STAT-006", 80.0, 2.99, "PACK", "Writing", "grocery/milk_1l.jpg")
    });

    /**
     * Gym entries GYM-001 to GYM-006. Each image comes from a different folder (cafe, salon,
     * grocery, restaurant, electronics), and the list mixes goods with a PASS and a SERVING unit.
     */
    public static final List<SeedProduct> gymItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Whey Protein Shake (1 Scoop)", "GYM-001", 90.0, 3.99, "SERVING", "Protein Bar", "cafe/cappuccino.jpg"),
            new SeedProduct("Choco Almond Protein Bar", "GYM-002", 120.0, 2.99, "UNIT", "Snacks", "cafe/brownie.jpg"),
            new SeedProduct("Gym Day Pass", "GYM-003", 150.0, 9.99, "PASS", "Memberships", "salon/mens_haircut.jpg"),
            new SeedProduct("Water Shaker Bottle 700ml", "GYM-004", 250.0, 7.99, "UNIT", "Accessories", "grocery/coffee_250.jpg"),
            new SeedProduct("BCAA Energy Drink", "GYM-005", 110.0, 3.49, "CAN", "Supplements", "restaurant/cold_drink.jpg"),
            new SeedProduct("Hand Grip Exerciser", "GYM-006", 180.0, 5.99, "UNIT", "Equipment", "electronics/usb_cable.jpg")
    });

    /**
     * Florist entries FLOR-001 to FLOR-006. Images come from the grocery, salon and cafe folders,
     * and BOUQUET and POT are unit tokens that appear in no other list.
     */
    public static final List<SeedProduct> floristItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Fresh Red Rose Bouquet (10)", "FLOR-001", 299.0, 12.99, "BOUQUET", "Fresh Flowers", "grocery/apple_1kg.jpg"),
            new SeedProduct("Ceramic Table Flower Vase", "FLOR-002", 350.0, 14.99, "UNIT", "Home Decor", "grocery/coffee_250.jpg"),
            new SeedProduct("Scented Lavender Candle", "FLOR-003", 199.0, 7.99, "UNIT", "Gifts", "salon/hair_spa.jpg"),
            new SeedProduct("Handmade Greeting Card", "FLOR-004", 80.0, 3.49, "UNIT", "Cards", "grocery/choc_bar.jpg"),
            new SeedProduct("Decorative Gift Box", "FLOR-005", 120.0, 4.99, "UNIT", "Packaging", "cafe/croissant.jpg"),
            new SeedProduct("Potted Succulent Plant", "FLOR-006", 220.0, 8.99, "POT", "Indoor Plants", "grocery/bread_std.jpg")
    });

    /**
     * Laundry entries LAUN-001 to LAUN-006, all PIECE except SET for LAUN-002. Images come from
     * the clothing folder, and clothing/dress.jpg is used by both LAUN-002 and LAUN-005.
     */
    public static final List<SeedProduct> laundryItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Men's Shirt (Wash & Iron)", "LAUN-001", 40.0, 2.50, "PIECE", "Daily Wear", "clothing/casual_shirt.jpg"),
            new SeedProduct("Two-Piece Formal Suit", "LAUN-002", 350.0, 19.99, "SET", "Dry Cleaning", "clothing/dress.jpg"),
            new SeedProduct("Double Bedsheet Laundering", "LAUN-003", 80.0, 4.99, "PIECE", "Home Linen", "clothing/tshirt.jpg"),
            new SeedProduct("Steam Ironing Service", "LAUN-004", 20.0, 1.50, "PIECE", "Pressing", "clothing/socks.jpg"),
            new SeedProduct("Silk Saree Dry Clean", "LAUN-005", 250.0, 14.99, "PIECE", "Dry Cleaning", "clothing/dress.jpg"),
            new SeedProduct("Winter Down Jacket Clean", "LAUN-006", 200.0, 12.99, "PIECE", "Heavy Wear", "clothing/jeans.jpg")
    });
    
    /**
     * Alternative laundry list with the same LAUN codes, first numeric values, units, categories
     * and images as laundryItems. Only the names and the second numeric value change; for example,
     * LAUN-001 keeps 40.0 while 2.50 becomes 2.99.
     */
    public static final List<SeedProduct> laundryAltItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Dress Shirt (Wash & Press)", "LAUN-001", 40.0, 2.99, "PIECE", "Daily Wear", "clothing/casual_shirt.jpg"),
            new SeedProduct("Two-Piece Suit Dry Clean", "LAUN-002", 350.0, 19.99, "SET", "Dry Cleaning", "clothing/dress.jpg"),
            new SeedProduct("Queen Bedsheet & Duvet", "LAUN-003", 80.0, 7.99, "PIECE", "Home Linen", "clothing/tshirt.jpg"),
            new SeedProduct("Steam Pressing Service", "LAUN-004", 20.0, 1.99, "PIECE", "Pressing", "clothing/socks.jpg"),
            new SeedProduct("Evening Dress Dry Clean", "LAUN-005", 250.0, 16.99, "PIECE", "Dry Cleaning", "clothing/dress.jpg"),
            new SeedProduct("Winter Coat Dry Clean", "LAUN-006", 200.0, 14.99, "PIECE", "Heavy Wear", "clothing/jeans.jpg")
    });

    /**
     * Alternative to restaurantItems with the same REST codes, first numeric values and images.
     * Names, some categories (REST-004 becomes Salads) and units (REST-002 becomes BOWL) differ,
     * and the second value rises, for example from 4.99 to 8.99 for REST-001.
     */
    public static final List<SeedProduct> restaurantAltItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Classic Cheeseburger", "REST-001", 99.0, 8.99, "UNIT", "Burgers & Sandwiches", "restaurant/burger.jpg"),
            new SeedProduct("Grilled Chicken Bowl", "REST-002", 180.0, 11.99, "BOWL", "Main Course", "restaurant/biryani.jpg"),
            new SeedProduct("Crispy French Fries", "REST-003", 80.0, 3.49, "PORTION", "Sides", "restaurant/fries.jpg"),
            new SeedProduct("Garden Caesar Salad", "REST-004", 160.0, 7.99, "BOWL", "Salads", "restaurant/paneer_curry.jpg"),
            new SeedProduct("Sparkling Soft Drink", "REST-005", 40.0, 2.49, "CAN", "Beverages", "restaurant/cold_drink.jpg"),
            new SeedProduct("Fresh Brewed Tea", "REST-006", 25.0, 2.49, "CUP", "Beverages", "restaurant/masala_chai.jpg")
    });

    /**
     * Alternative to foodTruckItems that keeps the TRUCK codes and first numeric values. TRUCK-003
     * points at food_truck/fries.jpg, a path no other list uses, while the other five entries
     * reuse foodTruckItems images.
     */
    public static final List<SeedProduct> foodTruckAltItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Grilled Chicken Wrap", "TRUCK-001", 120.0, 7.99, "WRAP", "Wraps & Rolls", "food_truck/kathi_roll.jpg"),
            new SeedProduct("Crispy Chicken Tacos (2 pcs)", "TRUCK-002", 90.0, 6.99, "PLATE", "Tacos", "food_truck/momos.jpg"),
            new SeedProduct("Loaded Cheese Fries", "TRUCK-003", 80.0, 5.49, "PORTION", "Sides", "food_truck/fries.jpg"),
            new SeedProduct("Pulled Beef Slider", "TRUCK-004", 110.0, 6.49, "UNIT", "Sliders", "food_truck/pav_bhaji.jpg"),
            new SeedProduct("Fresh Mint Lemonade", "TRUCK-005", 40.0, 2.99, "CUP", "Drinks", "food_truck/lime_soda.jpg"),
            new SeedProduct("Cinnamon Churros", "TRUCK-006", 60.0, 3.99, "PORTION", "Desserts", "food_truck/samosa_chaat.jpg")
    });

    /**
     * Alternative to sweetsItems under the SWT codes. Images come only from the cafe folder, with
     * croissant, brownie and blueberry_muffin each used twice, and the categories change to
     * bakery-style labels such as Pastries and Tarts.
     */
    public static final List<SeedProduct> bakeryAltItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Assorted Pastry Box (4 pcs)", "SWT-001", 180.0, 9.99, "BOX", "Pastries", "cafe/croissant.jpg"),
            new SeedProduct("Dark Chocolate Truffles", "SWT-002", 240.0, 11.99, "BOX", "Chocolates", "cafe/brownie.jpg"),
            new SeedProduct("Butter Croissant", "SWT-003", 90.0, 3.49, "UNIT", "Bakery", "cafe/croissant.jpg"),
            new SeedProduct("Glazed Cinnamon Roll", "SWT-004", 120.0, 3.99, "UNIT", "Bakery", "cafe/blueberry_muffin.jpg"),
            new SeedProduct("Salted Caramel Macarons", "SWT-005", 160.0, 8.99, "BOX", "Confections", "cafe/brownie.jpg"),
            new SeedProduct("Fresh Fruit Tart", "SWT-006", 150.0, 4.99, "UNIT", "Tarts", "cafe/blueberry_muffin.jpg")
    });

    /**
     * General retail entries RET-001 to RET-006, each image taken from another folder (clothing,
     * grocery, salon, cafe, restaurant). RET-006 shares the Beverages category with restaurant and
     * grocery entries.
     */
    public static final List<SeedProduct> retailItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Everyday Tote Bag", "RET-001", 199.0, 9.99, "UNIT", "Accessories", "clothing/tshirt.jpg"),
            new SeedProduct("Stainless Steel Tumbler", "RET-002", 349.0, 14.99, "UNIT", "Home & Living", "grocery/coffee_250.jpg"),
            new SeedProduct("Scented Soy Candle", "RET-003", 249.0, 12.99, "UNIT", "Home & Living", "salon/hair_spa.jpg"),
            new SeedProduct("Pocket Notebook", "RET-004", 99.0, 4.99, "UNIT", "Stationery", "grocery/bread_std.jpg"),
            new SeedProduct("Gift Wrapping Set", "RET-005", 79.0, 3.49, "PACK", "Gifts", "cafe/croissant.jpg"),
            new SeedProduct("Bottled Spring Water", "RET-006", 20.0, 1.50, "BOTTLE", "Beverages", "restaurant/cold_drink.jpg")
    });

    /**
     * Generic catalog with four entries, OTH-001 to OTH-004, instead of the six in every other
     * list, so code that indexes these lists by position must not assume six.
     */
    public static final List<SeedProduct> otherItems = java.util.Arrays.asList(new SeedProduct[]{
            new SeedProduct("Standard Service Fee", "OTH-001", 100.0, 10.0, "SERVICE", "Services", "salon/mens_haircut.jpg"),
            new SeedProduct("Consultation / Booking", "OTH-002", 250.0, 25.0, "SERVICE", "Services", "salon/head_massage.jpg"),
            new SeedProduct("Standard Product Item", "OTH-003", 150.0, 9.99, "UNIT", "General", "grocery/coffee_250.jpg"),
            new SeedProduct("Custom Package", "OTH-004", 500.0, 49.99, "PACK", "Packages", "clothing/tshirt.jpg")
    });

}
